package net.vallara.service.purchase;

import net.vallara.internal.service.iap.PurchaseManager;
import net.vallara.internal.service.iap.PurchaseRequest;
import net.vallara.service.error.AcbError;

import org.json.JSONObject;

/**
 * PurchaseItem for purchase production
 */
public class PurchaseItem extends PurchaseRequest {


    /**
     * Is billing service support of current device
     *
     * @return if billing is available
     */
    public static boolean isBillingAvailable() {
        // Static so it can be checked before any item is built.
        return PurchaseManager.getInstance().isBillingAvailable();
    }


    /**
     * Create a new PurchaseItem
     *
     * @param sku                  sku name
     * @param productType          production type
     * @param productInfoDeveloper user customized extra values, not forwarded to the request
     * @param callback             purchase listener
     */
    public PurchaseItem(String sku, ProductType productType, JSONObject productInfoDeveloper, PurchaseListener callback) {
        // productInfoDeveloper is dropped here, and the two other request arguments are always
        // passed as null.
        super(sku, null, productType, null, callback);
    }

    @Override
    public void register() {
        super.register();
    }

    /**
     * Type of the product to purchase
     */
    public enum ProductType {
        /**
         * when invoke purchase will generate a consumable
         */
        CONSUMABLE,
        /**
         * when invoke purchase will generate a non-consumable
         */
        NON_CONSUMABLE,
        /**
         * when invoke purchase will generate a auto subscription
         */
        SUBSCRIPTION
    }

    /**
     * Verification state of a purchase item
     */
    public enum VerifyState {
        NONE,
        PURCHASING,
        VERIFYING,
        SHOULD_VERIFY,
        VERIFIED
    }

    /**
     * PurchaseListener receives the purchase and verification events.
     */
    public interface PurchaseListener {

        /**
         * Callback will invoked when user starting the purchasing action.
         */
        void onPurchaseStart();

        /**
         * Callback will invoked when the purchase action failed.
         *
         * @param e the purchase error
         */
        void onPurchaseFailed(AcbError e);

        /**
         * Call back for purchase verify success
         */
        void onVerifySuccess();

        /**
         * Verify error callback
         *
         * @param error verify error
         */
        void onVerifyFailed(AcbError error);

        /**
         * End purchase action
         */
        void onPurchaseEnd();
    }
}
