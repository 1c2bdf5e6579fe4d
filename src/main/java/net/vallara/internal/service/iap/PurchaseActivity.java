/*
 * Runs one Play Store purchase flow for the request that PurchaseManager has queued. onCreate
 * attaches to PurchaseManager, which hands over the request, and then waits on the billing
 * connector. Once connected, it asks for a buy intent on a shared background thread and launches
 * the Play purchase screen. The result comes back in onActivityResult and is parsed into a
 * PurchaseRecord. Every outcome, success or error, goes through finishPurchase, which reports to
 * PurchaseManager and closes the activity.
 */
package net.vallara.internal.service.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.view.Window;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

// In-app Purchase Activity, launched from PurchaseManager
public final class PurchaseActivity extends Activity
{
	/**
	 * Passed to startIntentSenderForResult; onActivityResult treats any other code as a failure
	 * ("request_code_not_match").
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;
	/**
	 * Static, so one background thread is shared across activity instances and is reused while it
	 * is still alive.
	 */
	private static HandlerThread handlerThread;
	private Logger logger;
	private PurchaseRequestInfo request;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		logger = new Logger(getClass().getSimpleName());

		// Must run before any content is set, so the activity shows no title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);
		
		// attachActivity registers this activity and sets request from the manager's pending
		// request, so it must come before request is read below.
		PurchaseManager.getInstance().attachActivity(this);

		// Building buy intent
		final String packageName = getPackageName();

		// request is only known after attachActivity, which is why the payload is built after that
		// call.
		final String developerPayload = request.buildPayload();
		logger.log("onCreate() purchasing:" + request.sku , "oldSKUs:"+ request.skus, "developerPayload:", developerPayload);

        PurchaseManager.getInstance().getConnector().runWhenConnected(new ResultCallback<IInAppBillingService>() {
	        @Override
	        public void onResult(final IInAppBillingService service, AcbError error) {
		        logger.log("serviceConnect error?", error);
		        if (error != null) {
			        finishPurchase(null, "service_unavailable");
		        } else {
			        // The thread is started again only when it is missing or has died.
			        if (null == handlerThread || !handlerThread.isAlive()) {
				        handlerThread = new HandlerThread("GooglePurchaseThread");
				        handlerThread.start();
			        }

			        (new Handler(handlerThread.getLooper())).post(new Runnable() {
				        @Override
				        public void run() {
					        String type = request.getItemType();
					        logger.log("Constructing buy intent:", request.sku);
					        try {
						        Bundle buyIntentBundle = null;
						        // With no old SKUs this is a plain buy at API version 3; otherwise
						        // the listed SKUs are replaced by request.sku using API version 5.
						        if (request.skus == null || request.skus.isEmpty()) {
							        buyIntentBundle = service.getBuyIntent(
									        3, packageName, request.sku, type, developerPayload);
						        } else {
							        buyIntentBundle = service.getBuyIntentToReplaceSkus(
									        5, packageName, request.skus, request.sku, type, developerPayload);
						        }
						        logger.log("buyIntentBundle:", buyIntentBundle.toString());
						        int response = IapUtils.getResponseCode(buyIntentBundle);
						        // A nonzero response code means Play refused the request; the text
						        // from IapUtils becomes the error key.
						        if (response != 0) {
							        String errorMsg = IapUtils.getResponseMessage(response);
							        logger.log("Unable to buy item, Error response:", errorMsg);
							        finishPurchase(null, errorMsg);
						        } else {
							        PendingIntent pendingIntent =
									        buyIntentBundle.getParcelable("BUY_INTENT");
							        if (pendingIntent == null) {
								        logger.log("pendingIntent is null:", request.sku);
								        finishPurchase(null, "send_intent_failed");
							        } else {
								        IntentSender sender = pendingIntent.getIntentSender();
								        logger.log("Launching buy intent " + sender);
								        // The purchase outcome arrives later in onActivityResult
								        // with PURCHASE_REQUEST_CODE.
								        startIntentSenderForResult(sender, PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
							        }
						        }
					        } catch (IntentSender.SendIntentException e) {
						        // The buy failed.
						        logger.log("SendIntentException while launching purchase flow:", request.sku);
						        finishPurchase(null, "send_intent_failed");
					        } catch (RemoteException e) {
						        logger.log("RemoteException while launching purchase flow:", request.sku);
						        finishPurchase(null, "remote_exception_during_initialization");
					        } catch (Exception e) {
						        // any other exception that may have been thrown.
						        logger.log("Exception while launching purchase flow:", request.sku, "err:", e.getMessage());
						        // Any other exception, such as a missing bundle, still ends the
						        // flow, so the manager is never left waiting.
						        finishPurchase(null, "unknown_error");
					        }
				        }
			        });
		        }
	        }
        });

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Matches the call in onCreate, so closing is not animated either.
		overridePendingTransition(0, 0);
		
		logger.log("onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.log("onActivityResult() " + requestCode + "," + resultCode + "," + data);

		// Checks run in order: request code, then missing data, then the response itself.
		if (requestCode != PURCHASE_REQUEST_CODE) {
			finishPurchase(null, "request_code_not_match");
		} else if (data == null) {
			logger.log("Null data in IAB activity result.");
			finishPurchase(null, "bad_response_received");
		} else {
			final int responseCode = IapUtils.getResponseCode(data.getExtras());
			final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			logger.log("onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
			logger.log("Data Extras:" + data.getExtras());
			logger.log("- RESPONSE_CODE:", String.valueOf(responseCode));
			logger.log("- RESPONSE_INAPP_PURCHASE_DATA:", purchaseData);
			logger.log("- RESPONSE_INAPP_SIGNATURE:", dataSignature);
			logger.log("- KEY_ACCOUNT:" + data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT"));
			logger.log("- KEY_LAST_EVENT_ID:" + data.getLongExtra("com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));
			logger.log("- KEY_USE_DEFAULT_LOGGER:" + data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_USE_DEFAULT_LOGGER"));

			logger.log("Expected item type: ", request.getItemType());

			// Success needs both RESULT_OK and response code 0; for example, RESULT_CANCELED with
			// code 0 still takes the failure branch.
			if (resultCode == Activity.RESULT_OK && responseCode == 0) {
				if (purchaseData == null || dataSignature == null) {
					logger.log("BUG: either purchaseData or dataSignature is null.");
					finishPurchase(null, "unknown_error");
				} else {
					JSONObject purchase;
					try {
						purchase = new JSONObject(purchaseData);
					} catch (JSONException e) {
						e.printStackTrace();
						// Returns after reporting, so finishPurchase is not reached a second time
						// below.
						finishPurchase(null, "bad_response_received");
						return;
					}

					// The record keeps the parsed JSON, the raw string and the signature, along
					// with the account and last event id (0 when the extra is absent).
					PurchaseRecord purchase_record = new PurchaseRecord(
							request.getItemType()
							, purchase, purchaseData, dataSignature
							, data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT")
							, data.getLongExtra("com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));
					finishPurchase(purchase_record, null);
				}
			} else {
				String errorMsg = IapUtils.getResponseMessage(responseCode);
				logger.log("Payment failed:", errorMsg);
				finishPurchase(null, errorMsg);
			}
		}
	}

	/**
	 * A null error string means success; the manager is told before finish() is called.
	 */
	private void finishPurchase(PurchaseRecord item, String error)
	{
		AcbError e = (error != null) ? new AcbError(error, null, null) : null;
		PurchaseManager.getInstance().onPurchaseFinished(request, item, e);
		finish();
	}
	
	void setRequest(PurchaseRequestInfo request)
	{
		this.request = request;
	}
	
	String getSku()
	{
		// Can be called before a request is attached; PurchaseManager compares this value to
		// report PURCHASING.
		return (request == null) ? null : request.sku;
	}
}
