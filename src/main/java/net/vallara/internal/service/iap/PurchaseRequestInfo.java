/*
 * Holds the fixed fields of a purchase request: the SKU, an optional SKU list, the product type
 * and caller extras. It also gives helpers for the billing item type and the developer payload.
 */
package net.vallara.internal.service.iap;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import net.vallara.service.purchase.PurchaseItem;

public final class PurchaseRequestInfo implements Serializable {

    public final String sku;
    final ArrayList<String> skus;
    final PurchaseItem.ProductType productType;
    public final JSONObject extraInfo;

    PurchaseRequestInfo(String sku, ArrayList<String> skus, PurchaseItem.ProductType productType, JSONObject extraInfo) {

        this.sku = sku;
        this.skus = skus;
        this.productType = productType;
        this.extraInfo = extraInfo;
    }


    /**
     * Only SUBSCRIPTION counts as a subscription; any other or null product type maps to the
     * non-subscription type.
     */
    String getItemType() {
        boolean sub = productType == PurchaseItem.ProductType.SUBSCRIPTION;
        return IapUtils.getSkuType(sub);
    }

    /**
     * The payload is a JSON object with userInfo set to extraInfo, or {} when extraInfo is null.
     */
    String buildPayload() {
        JSONObject payload = new JSONObject();
        try {

            if (extraInfo != null) {
                payload.put("userInfo", extraInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();


    }
}
