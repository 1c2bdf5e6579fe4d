/*
 * Reads every purchase the user owns from the billing service, in-app items first and then
 * subscriptions, and hands the combined list to one callback. queryInventory waits for the
 * connector, runs the paged getPurchases calls on the worker looper, and posts the outcome through
 * a handler made on the calling thread. The first failure for either type stops the whole query
 * and reports only that error.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.internal.service.support.TaskException;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseRecord;

/**
 * Helper class to asynchronously query inventory from google play. To use, call queryInventory method and handle callback.
 */
final class InventoryQuerier {
    private final Logger logger;

    /**
     * Receives either the full list with a null error or a null list with an error, never both.
     */
    private ResultCallback<ArrayList<PurchaseRecord>> callback;

    /**
     * Runs the blocking service calls off the calling thread.
     */
    private Handler callbackHandler;

    /**
     * Bound to the thread that called queryInventory, which needs a Looper; every result is
     * delivered on it.
     */
    private Handler mainHandler;

    private Context context;

    InventoryQuerier(Context context, ResultCallback<ArrayList<PurchaseRecord>> callback) {
        this.context = context;
        logger = new Logger(context, this.getClass().getSimpleName());
        this.callback = callback;
    }

    void queryInventory() {
        callbackHandler = new Handler(IapUtils.getWorkerLooper());
        mainHandler = new Handler();

        PurchaseManager.getInstance().getConnector().runWhenConnected(new ResultCallback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService service, AcbError error) {
                // A connector error is passed on as is; a missing service with no error becomes
                // service_unavailable.
                if (service == null) {
                    notifyResult(null, (error == null) ? new AcbError("service_unavailable",
                            "Billing Service Unavailable", null) : error);
                } else {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<PurchaseRecord> list = new ArrayList<>();
                            // This order fixes the list: all in-app purchases come before all
                            // subscriptions.
                            for (String skuType : new String[]{"inapp", "subs"}) {
                                try {
                                    list.addAll(queryPurchases(skuType, service));
                                } catch (TaskException e) {
                                    logger.log("Exception:", e.task);
                                    notifyResult(null, e.task);
                                    // Returning here also skips the subscription pass, so a
                                    // failure discards any results already gathered.
                                    return;
                                }
                            }

                            logger.log("query succeeded:", String.valueOf(list.size()));
                            notifyResult(list, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Pages through getPurchases for one item type, starting with a null token and feeding each
     * response's continuation token into the next call until it comes back null or empty. A
     * non-zero response code, a missing data or signature list, or a RemoteException ends the loop
     * with a TaskException.
     */
    private ArrayList<PurchaseRecord> queryPurchases(String itemType, IInAppBillingService service) throws TaskException {
        ArrayList<PurchaseRecord> outputArr = new ArrayList<>();
        String continueToken = null;
        do {
            Bundle purchases = null;
            try {
                purchases = service.getPurchases(3, context.getPackageName(), itemType, continueToken);

                int responseCode = IapUtils.getResponseCode(purchases);
                if (responseCode != 0) {
                    throw new TaskException(new AcbError(IapUtils.getResponseMessage(responseCode), "response_code_not_ok"));
                }

                ArrayList<String> purchaseDataList = null;
                if (purchases.containsKey("INAPP_PURCHASE_DATA_LIST")) {
                    purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                }
                ArrayList<String> signatureList = null;
                if (purchases.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                }

                if (purchaseDataList == null || signatureList == null) {
                    AcbError task = new AcbError("bad_response_received", "some_list_is_null");
                    logger.log("queryPurchases()", task.getMessage(), "purchaseDataList:",
                            purchaseDataList, "signatureList:", signatureList);
                    throw new TaskException(task);
                } else if (purchaseDataList.size() > 0) {

                    logger.log("Querying owned items,", itemType);
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        // Entries beyond the signature list's length are skipped, as are entries
                        // whose data is not valid JSON; with 3 data entries and 2 signatures, only
                        // the first two can be kept.
                        if (signatureList.size() > i) {
                            String purchase = purchaseDataList.get(i);
                            JSONObject jo;
                            try {
                                jo = new JSONObject(purchase);
                            } catch (JSONException e) {
                                //skip invalid record
                                continue;
                            }
                            String signature = signatureList.get(i);

                            // Records built here get an empty string and 0 in the last two
                            // positions, where readPurchase passes the stored google_account and
                            // google_event_id values.
                            String extra = "";
                            PurchaseRecord purchaseRecord = new PurchaseRecord(itemType, jo, purchase,
                                    signature, extra, 0);
                            outputArr.add(purchaseRecord);
                            logger.log(String.valueOf(i), purchaseRecord.toString());
                        }
                    }
                }
                // Read even when the data list was empty, so an empty page can still lead to a
                // next one.
                continueToken = purchases.getString("INAPP_CONTINUATION_TOKEN");

            } catch (RemoteException e) {
                e.printStackTrace();
                throw new TaskException(new AcbError("bad_response_received", e.getMessage()));
            }
        } while (!TextUtils.isEmpty(continueToken));
        return outputArr;
    }


    /**
     * Posts to mainHandler, so queryInventory must have run first; a null callback drops the
     * result.
     */
    private void notifyResult(final ArrayList<PurchaseRecord> inventory, final AcbError errorInfo) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(inventory, errorInfo);
                }
            });
        }
    }


}
