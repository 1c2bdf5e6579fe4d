package net.vallara.internal.service.iap;

import org.json.JSONObject;

/**
 * An item kept as the JSON object it was read from.
 */
public abstract class JsonItem {
    /**
     * Kept as given, so later changes to this object show up in getData.
     */
    protected final JSONObject json;

    protected JsonItem(JSONObject json) {
        this.json = json;
    }

    /** The JSON text of the item, as stored and read back. */
    public String getData() {
        // Serialized again on every call.
        return json.toString();
    }
}
