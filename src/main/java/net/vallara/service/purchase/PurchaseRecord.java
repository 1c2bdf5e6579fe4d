package net.vallara.service.purchase;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import net.vallara.internal.service.iap.BaseItem;

/**
 * PurchaseRecord for record the purchased item and detail include signature data
 *
 * @see BaseItem
 */
public final class PurchaseRecord extends BaseItem {

    private String packageName;
    private String productId;
    private long purchaseTime;
    private PurchaseState purchaseState;
    private String developerPayload;
    private boolean autoRenewing;
    private String orderId;
    private String purchaseToken;
    private JSONObject json;
    private String signature;

    private long receivedTime = 0;
    private String signedData;
    private String checksum;

    /**
     * The json must be non-null, since every field is read from it at once; missing keys fall back
     * to optString's empty string, 0 or false.
     */
    public PurchaseRecord(String type, JSONObject json, String signature, String sign, String chk, long receivedTime) {
        // The type is stored in the inherited sku field, which getType and toString return.
        this.sku = type;
        this.json = json;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        this.productId = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        int purchaseState = json.optInt("purchaseState");
        // Any value other than 1 or 2, including a missing key read as 0, maps to purchased, so an
        // unknown state code is reported as a completed purchase.
        switch (purchaseState) {
            case 1:
                this.purchaseState = PurchaseState.cancelled;
                break;
            case 2:
                this.purchaseState = PurchaseState.refunded;
                break;
            default:
                this.purchaseState = PurchaseState.purchased;
                break;
        }
        this.developerPayload = json.optString("developerPayload");
        // The token key wins over purchaseToken; purchaseToken is read only when token is absent,
        // and the result is an empty string if both are missing.
        this.purchaseToken = json.optString("token", json.optString("purchaseToken"));
        this.autoRenewing = json.optBoolean("autoRenewing");
        this.signedData = sign;
        this.checksum = chk;
        this.receivedTime = receivedTime;
    }

    /**
     * Get purchased type
     *
     * @return the type of the purchase
     */
    public String getType() {
        return sku;
    }

    /**
     * Get purchased ID of your application package
     *
     * @return application package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Get purchased item product id
     *
     * @return purchased product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Get purchase action generated time
     *
     * @return purchased generated time
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Get purchase action finished state
     *
     * @return purchase state, more detail view {@link PurchaseState}
     */
    public PurchaseState getState() {
        return purchaseState;
    }

    /**
     * Get original purchase generated developer defined extra data
     *
     * @return developer extra data
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Get purchase token, read from {@code token} or else {@code purchaseToken}.
     *
     * @return purchased token
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Get purchase signature
     *
     * @return purchase signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Get signed data
     *
     * @return signed data detail
     */
    public String getSignedData() {
        return signedData;
    }

    /**
     * Get checksum
     *
     * @return checksum data
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Get the received time passed on creation
     *
     * @return received time
     */
    public long getReceivedTime() {
        return receivedTime;
    }

    /**
     * Get purchased item verified time
     *
     * @return purchase item verify finished time
     */
    public long getVerifiedTime() {
        // lastVerifyTime is inherited and set outside this class.
        return lastVerifyTime;
    }

    /**
     * Get more customized user info from the developer payload, this is optional
     *
     * @return user info detail as value of {@code userInfo} key
     */
    public JSONObject getUserInfo() {
        // Returns null when the payload is empty, is not a JSON object, or has no userInfo object;
        // a parse failure is only printed, never thrown.
        JSONObject userInfo = null;
        String dp = getDeveloperPayload();
        if (!TextUtils.isEmpty(dp)) {
            try {
                userInfo = new JSONObject(dp).optJSONObject("userInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    @Override
    public String toString() {
        // Prints the full raw JSON, so log output carries every purchase field.
        return getClass().getSimpleName() + "(type:" + sku + ",verified on:" + lastVerifyTime + "):" + json;
    }

    /**
     * The PurchaseState describe the purchase action end of state, more detail view below description
     */
    public enum PurchaseState {
        /**
         * The purchase action is finished successfully {@code purchaseState=0}
         */
        purchased,
        /**
         * The purchase action is cancelled {@code purchaseState=1}
         */
        cancelled,
        /**
         * The purchase action is refunded {@code purchaseState=2}
         */
        refunded
    }
}
