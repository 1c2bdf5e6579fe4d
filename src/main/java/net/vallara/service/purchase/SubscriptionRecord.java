package net.vallara.service.purchase;

import net.vallara.internal.service.iap.JsonItem;

import org.json.JSONObject;

/**
 * SubscriptionRecord provide subscribed detail for your app.
 */
public final class SubscriptionRecord extends JsonItem {

    /**
     * Constructs a SubscriptionRecord.
     *
     * @param map Json object with the subscription information
     */
    public SubscriptionRecord(JSONObject map) {
        super(map);
    }

    /**
     * Time at which the subscription will expire, in milliseconds since the
     * Epoch.
     *
     * @return The expired time.
     */
    public long getExpiryTimeMillis() {
        // Returns 0 when the key is missing or not numeric, and callers cannot tell that apart
        // from an epoch expiry.
        return json.optLong("expiryTimeMillis");
    }

    @Override
    public String toString() {
        // String.valueOf keeps a null json printable as "null".
        return getClass().getSimpleName() + ": " + String.valueOf(json);
    }
}
