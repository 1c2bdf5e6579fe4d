/*
 * Carries one purchase request to PurchaseManager and relays its outcome to a PurchaseListener.
 * register captures a handler on the calling thread and then passes the request on. Both notify
 * methods post through that handler, so register must come first, and listener calls arrive on
 * that thread.
 */
package net.vallara.internal.service.iap;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONObject;

import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseItem;

public class PurchaseRequest {
    private PurchaseItem.PurchaseListener listener;
    private Handler handler;

    /**
     * Request data built once in the constructor and read by subclasses.
     */
    protected final PurchaseRequestInfo info;

    /**
     * @param productType     Specify ProductType.SUBSCRIPTION to buy a subscription
     * @param extraInfo       optional, attach your own product info to the transaction
     * @param listener        receive purchase progress
     */
    protected PurchaseRequest(String productId, ArrayList<String> optionalSkuList,
                           PurchaseItem.ProductType productType, JSONObject extraInfo,
                           PurchaseItem.PurchaseListener listener) {

        info = new PurchaseRequestInfo(productId, optionalSkuList, productType, extraInfo);

        this.listener = listener;
    }

    public void register() {
        handler = new Handler();
        PurchaseManager.getInstance().purchase(PurchaseRequest.this);
    }

    /**
     * A cancelled error goes to onPurchaseFailed, as does any error once the server has verified;
     * every other error goes to onVerifyFailed. errorInfo is read for its key, so it must not be
     * null.
     */
    void notifyPurchaseResult(final AcbError errorInfo, final boolean verifiedOnServer) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("cancelled".equals(errorInfo.getKey())) {
                        listener.onPurchaseFailed(errorInfo);
                    } else if (verifiedOnServer) {

                        listener.onPurchaseFailed(errorInfo);
                    } else {
                        listener.onVerifyFailed(errorInfo);
                    }
                }
            });
        }

    }

    /**
     * Success maps to onPurchaseEnd and failure to onPurchaseStart; nothing is posted without a
     * listener.
     */
    void notifyConsumeResult(final boolean success) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        listener.onPurchaseEnd();
                    } else {
                        listener.onPurchaseStart();
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(sku=" + info.sku + ",type=" + info.getItemType() + ",payload=" + info.buildPayload()
                + ")";
    }
}
