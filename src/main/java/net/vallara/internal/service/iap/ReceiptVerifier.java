/*
 * Checks a purchase receipt against a remote verification endpoint and reports the verdict
 * asynchronously. verify records a Handler for the calling thread and then moves the work onto the
 * shared IAP worker looper. There, one of two builders assembles a JSON body, and postRequest
 * sends it synchronously. The server's meta block decides whether the outcome is a VerifyResult or
 * an AcbError. deliverResult posts either one back through the calling thread's handler, so the
 * callback never runs on the worker thread.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.vallara.internal.service.AcbService;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.HttpRequest;
import net.vallara.internal.service.http.JsonHttpRequest;
import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.internal.service.support.ServiceUtils;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

final class ReceiptVerifier {
    /**
     * Debuggable builds use the test host and all other builds use the production host. The detail
     * endpoint appends _detail to whichever host is chosen.
     */
    private static String getVerifyUrl() {
        return ServiceUtils.isDebuggable(AcbService.getContext()) ?
                "http://test-service.vendor.example/receipt/verify" :
                "https://service.vendor.example/receipt/verify";
    }

    private static String getVerifyDetailUrl() {
        return getVerifyUrl() + "_detail";
    }

    private final Context context;
    private final Logger logger;
    private final PurchaseRecord purchase;
    /**
     * Set by verify on the caller's thread and used by deliverResult from the worker thread.
     */
    private Handler handler;
    private ResultCallback<VerifyResult> callback;

    ReceiptVerifier(Context context, PurchaseRecord purchase, ResultCallback<VerifyResult> callback) {
        this.context = context;
        this.purchase = purchase;
        this.callback = callback;
        logger = new Logger(context, getClass().getSimpleName());
    }

    /**
     * Must be called on a thread that has a Looper, because new Handler() binds to the current
     * thread. isDetail selects the detail endpoint and its smaller body; otherwise the full body,
     * with account and event fields, is sent.
     */
    void verify(final boolean isDetail) {
        handler = new Handler();
        new Handler(IapUtils.getWorkerLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if(isDetail){
                            verifyReceiptDetail();
                        }else{
                            verifyReceipt();
                        }
                    }
                });
    }


    /**
     * Sends only platform, source, bundle id and the nested receipt. A JSONException is logged,
     * and the request is still posted with whatever fields were added before the failure.
     */
    private void verifyReceiptDetail() {
        Map<String, Object> receiptMap = new HashMap<>();
        receiptMap.put("receipt_data", purchase.getSignature());
        receiptMap.put("product_id", purchase.getProductId());
        receiptMap.put("receipt_signature", purchase.getSignedData());

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("platform", "Android");
            parameters.put("source", "google");
            parameters.put("receipt", new JSONObject(receiptMap));
            parameters.put("bundle_id", context.getPackageName());
        } catch (JSONException e) {
            logger.log("err:" + e.getMessage());
        }
        postRequest(getVerifyDetailUrl(), parameters);
    }

    private void verifyReceipt() {

        Map<String, Object> receiptMap = new HashMap<>();
        receiptMap.put("receipt_data", purchase.getSignature());
        receiptMap.put("product_id", purchase.getProductId());
        receiptMap.put("receipt_signature", purchase.getSignedData());
        JSONObject receipt = new JSONObject(receiptMap);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("device_id", "");
            parameters.put("google_account", purchase.getChecksum());
            parameters.put("google_event_id", purchase.getReceivedTime());
            parameters.put("platform", "Android");
            parameters.put("source", "google");
            parameters.put("receipt", receipt);
            parameters.put("bundle_id", context.getPackageName());

            // The user_info key is left out entirely when the purchase carries none.
            if(purchase.getUserInfo() != null){
                parameters.put("user_info", purchase.getUserInfo());
            }
        } catch (JSONException e) {
            logger.log("err:" + e.getMessage());
        }
        postRequest(getVerifyUrl(), parameters);
    }

    // Runs synchronously on the worker thread; the outcome is posted back to the caller's handler.
    private void postRequest(String url, JSONObject parameters) {
        logger.log("connecting with", url, "(", parameters, ") sku:", purchase.getProductId(), Thread.currentThread().getName());
        JsonHttpRequest request = new JsonHttpRequest(url, HttpConnection.Method.POST, parameters);
        request.executeSync();
        if (request.getState() == HttpRequest.RequestState.Finished) {
            JSONObject responseJson = request.getResponseJson();
            if(responseJson != null){
                logger.log("connection succeeded, body:",
                        responseJson.toString());
                try {
                    JSONObject meta = responseJson.getJSONObject("meta");
                    int metaCode = meta.getInt("code");
                    logger.log("meta code:", String.valueOf(metaCode));
                    // A meta code of 200 counts as success unless success_type is NeedRetry, which
                    // is reported as bad_response_received. On success the request's cache
                    // duration becomes VerifyResult.expiry.
                    if (metaCode == 200) {
                        String success_type = meta.optString("success_type");
                        logger.log("response:", success_type);
                        if("NeedRetry".equalsIgnoreCase(success_type)){
                            notifyError("bad_response_received", success_type, responseJson);
                        }else{
                            deliverResult(new VerifyResult(true, request.getCacheDuration(), responseJson), null);
                        }
                    } else if (metaCode == 400) { // error
                        String errorInfo = meta.optString("error_type");
                        if("ParameterError".equalsIgnoreCase(errorInfo)){
                            notifyError("developer_error", errorInfo, responseJson);
                        }else if("ReceiptInvalid".equalsIgnoreCase(errorInfo)){
                            deliverResult(new VerifyResult(false, 0, responseJson), null);
                        }else{
                            notifyError("bad_response_received", "meta=400 Server Response Error:" + errorInfo, responseJson);
                        }
                    } else if (metaCode == 500) { // error
                        notifyError("bad_response_received", "meta=500 Server Internal error", responseJson);
                    }
                } catch (JSONException e) {
                    notifyError("bad_response_received", request.getStatusCode() + "Server Response Json exception:" + e.getMessage(), responseJson);
                }
            }else{
                notifyError("bad_response_received", request.getStatusCode() + " Server Response Json is null", null);
            }
        } else if (request.getState() == HttpRequest.RequestState.Failed) {
            AcbError error = request.getError();
            logger.log("connection failed: " + error);
            deliverResult(null, error == null ?
                    new AcbError("bad_response_received",
                            request.getStatusMessage(), null) : error);
        }
    }

    /**
     * When a response exists, it is attached under the user-info key "response" so the callback
     * can inspect what the server sent.
     */
    private void notifyError(String errorType, String errorMessage, Object responseObject){
        AcbError error = new AcbError(errorType, errorMessage);
        if(responseObject != null){
            error.putUserInfo("response", responseObject);
        }
        deliverResult(null, error);
    }

    /**
     * Nothing is posted when callback is null. In every call made from this class, exactly one of
     * result and error is non-null.
     */
    private void deliverResult(final VerifyResult result, final AcbError error) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result, error);
                }
            });
        }
    }

    /**
     * The server's verdict. valid says whether the receipt was accepted, expiry holds the cache
     * duration on success and 0 when the receipt is invalid, and extra holds the full response
     * JSON.
     */
    static class VerifyResult {

        final boolean valid;
        final long expiry;
        final JSONObject extra;

        private VerifyResult(boolean valid, long expiry, JSONObject extra) {
            this.valid = valid;
            this.expiry = expiry;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "(valid=" + valid
                    + ",on=" + expiry
                    + ",extra=" + extra + ")";
        }
    }

}
