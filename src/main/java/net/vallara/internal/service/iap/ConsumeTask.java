/*
 * Consumes one non-subscription purchase through the billing service and reports the outcome to a
 * callback. consume records a handler on the calling thread and rejects subscriptions at once.
 * Otherwise it waits for the connector to connect, runs the consume call on the shared worker
 * looper, and posts the result back through that handler. The callback therefore runs on the
 * thread that called consume.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseRecord;

final class ConsumeTask {

    private Handler handler;
    private final PurchaseRecord purchase;

    ConsumeTask(PurchaseRecord purchase) {
        this.purchase = purchase;
    }

    void consume(final ResultCallback<PurchaseRecord> callback) {
        // Created on the calling thread, which needs a Looper; notifyConsumed posts through it, so
        // it must be set before any branch below can report.
        handler = new Handler();
        if (purchase.isSubscription()) {
            notifyConsumed(new AcbError("invalid_consumption_attempt", "non-consumable", null), callback);
        } else {
            BillingServiceConnector connector = PurchaseManager.getInstance().getConnector();
            Context context = connector.getContext();
            final Logger logger = new Logger(context, getClass().getSimpleName());
            connector.runWhenConnected(new ResultCallback<IInAppBillingService>() {
                @Override
                public void onResult(final IInAppBillingService billingService, AcbError error) {
                    if (error != null) {
                        notifyConsumed(new AcbError("service_unavailable", null, null), callback);
                    } else {
                        // The service call is a synchronous binder call, so it runs on the worker
                        // looper instead of the thread that delivered the connection.
                        Handler h = new Handler(IapUtils.getWorkerLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                logger.log("Consuming sku:", purchase.getProductId(), "token:", purchase.getPurchaseToken());
                                AcbError e = consumePurchase(purchase, billingService);

                                logger.log(e == null ? "consumed " + purchase.getProductId() :
                                        "consume failed " + purchase.getProductId() + ": " + e);
                                notifyConsumed(e, callback);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Does nothing when the callback is null; otherwise hands back the same purchase with
     * errorInfo, where null means success.
     */
    private void notifyConsumed(final AcbError errorInfo, final ResultCallback<PurchaseRecord> consumeCallback) {
        if (consumeCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    consumeCallback.onResult(purchase, errorInfo);
                }
            });
        }
    }


    /**
     * Returns null on success or an error naming the failure. A null or empty token fails before
     * any service call, and response code 0 means consumed. Any other code becomes its message
     * through IapUtils, and a RemoteException keeps its message as detail. 3 is the billing API
     * version passed to the service.
     */
    private static AcbError consumePurchase(PurchaseRecord p, IInAppBillingService billingService) {
        AcbError ret = null;
        String token = p.getPurchaseToken();
        if (TextUtils.isEmpty(token)) {
            ret = new AcbError("missing_token", null, null);
        } else {
            try {
                int response = billingService.consumePurchase(3, p.getPackageName(), token);
                if (response == 0) {
                    return null;
                }
                String msg = IapUtils.getResponseMessage(response);
                ret = new AcbError(msg, null, null);
            } catch (RemoteException e) {
                ret = new AcbError("remote_exception_during_initialization", e.getMessage(), null);
            }
        }
        return ret;
    }

}
