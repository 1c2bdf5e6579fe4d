/*
 * Runs the full in-app purchase lifecycle as a process-wide singleton that is set up through
 * onInit. onInit creates the payment database and the billing connector, seeds the InventoryCache
 * from the database, and loads the inventory. purchase() syncs the inventory, then uses
 * getPurchaseState to choose between opening PurchaseActivity, verifying an existing receipt, or
 * reporting back. The activity returns through attachActivity and onPurchaseFinished, which leads
 * into receipt verification, an optional consume step, and finishVerify. State shared across these
 * steps is the weak activity reference, pendingRequest, the verifying map keyed by SKU, the
 * database and the cache.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.internal.service.AcbService;
import net.vallara.internal.service.util.TimeUtil;
import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.service.ServiceBootstrap;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseItem;
import net.vallara.service.purchase.PurchaseRecord;
import net.vallara.service.purchase.SubscriptionRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseManager implements ServiceBootstrap.InitCallback
{
	/**
	 * Created eagerly; onInit must run before getConnector, isBillingAvailable or purchase will
	 * work.
	 */
	private static final PurchaseManager INSTANCE = new PurchaseManager();

	private BillingServiceConnector connector;
	
	/**
	 * Weak, so a closed activity can be collected; a live referent means a purchase screen is
	 * open.
	 */
	private WeakReference<PurchaseActivity> activityRef;
	/**
	 * Set in startPurchaseActivity and cleared in onPurchaseFinished; read by attachActivity to
	 * give the activity its request.
	 */
	private PurchaseRequest pendingRequest;
	
	/**
	 * SKUs being verified, mapped to their request; getPurchaseState reports these as VERIFYING.
	 */
	private final HashMap<String, PurchaseRequest> verifying = new HashMap<>();
	private PaymentDatabase store;
	private Logger logger;
	/**
	 * Stays -1 until the probe in querySubscriptionSupport stores 0, 2, 3 or 5.
	 */
	private int subscriptionSupport = -1;

	private final InventoryCache inventory = new InventoryCache();

	public static PurchaseManager getInstance()
	{
		return INSTANCE;
	}
	
	private PurchaseManager()
	{
	}
	
	// Called by iap bootstrap
	@Override
	public void onInit(Context context)
	{
		logger = new Logger(context, getClass().getSimpleName());
		
		store = new PaymentDatabase(context);
		
		// The connector is made only once; a repeated onInit reuses it and skips the probe, but
		// replaces the logger and the database.
		if (connector == null) {
			connector = new BillingServiceConnector(context.getApplicationContext());
			querySubscriptionSupport();
		}

		// Seeding from the database lets states be answered before the network load finishes.
		for (PurchaseRecord product: store.getAllPurchases()) {
			inventory.addProduct(product);
		}

		for (Map.Entry<String, SubscriptionRecord> detail: store.getAllDetails().entrySet()) {
			inventory.putDetails(detail.getKey(), detail.getValue());
		}

		loadInventory(null);
	}
	
	public boolean isBillingAvailable()
	{
		// if at least one Google Play Store application is
		// installed on this device and it has an In-App Billing service
		List<ResolveInfo> list = AcbService.getContext()
				.getPackageManager().queryIntentServices(connector.createBindIntent(), 0);
		return (list != null && !list.isEmpty());
	}

	public SubscriptionRecord getProductInfo(String key)
	{
		return inventory.getDetails(key);
	}

	// Probes which billing API versions support in-app items and subscriptions
	private void querySubscriptionSupport()
	{
		final String packageName = AcbService.getContext().getPackageName();
		connector.runWhenConnected(new ResultCallback<IInAppBillingService>() {
			@Override
			public void onResult(IInAppBillingService service, AcbError error)
			{
				// Each level is tested only if the one before passed. If in-app v3 and subs v3
				// pass but subs v5 fails, the result is 3. A RemoteException keeps the level
				// reached so far, and a failed connection gives 0.
				int support = 0;
				if (service != null) {
					try {
						if (service.isBillingSupported(3, packageName, "inapp") == 0) {
							support = 2;
							if (service.isBillingSupported(3, packageName, "subs") == 0) {
								support = 3;
								if (service.isBillingSupported(5, packageName, "subs") == 0) {
									support = 5;
								}
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				subscriptionSupport = support;
			}
		});
	}
	
	private void loadInventory(ResultCallback<ArrayList<PurchaseRecord>> callback)
	{
		refreshInventory(false, callback);
	}

	public void refreshInventory(boolean refresh, ResultCallback<ArrayList<PurchaseRecord>> callback)
	{
		// Loads when forced or not yet loaded; otherwise it answers the callback at once from the
		// cache.
		if (refresh || !inventory.getLoaded()) {

			inventory.load(AcbService.getContext(), refresh, new ResultCallback<InventoryCache>() {
				@Override
				public void onResult(InventoryCache inventory, AcbError e) {
					// This parameter hides the field of the same name, so
					// PurchaseManager.this.inventory is used for the field.
					if (inventory != null) {
						for (PurchaseRecord product: inventory.getProducts()) {
							final String key = product.getProductId();
							// Items that are not in the purchased state are consumed, which
							// removes them from both the cache and the database.
							if (product.getState() != PurchaseRecord.PurchaseState.purchased) {
								consumePurchase(product, null);
							} else {
								PurchaseItem.VerifyState state = store.getPurchaseState(key);
								// Newly seen purchases are marked SHOULD_VERIFY; subscriptions
								// that are already tracked get their cached detail saved.
								if (state == null || state == PurchaseItem.VerifyState.NONE) {
									store.savePurchase(product, PurchaseItem.VerifyState.SHOULD_VERIFY);
								} else if (product.isSubscription()) {
									SubscriptionRecord detail = PurchaseManager.this.inventory.getDetails(key);
									if (detail != null) {
										store.saveDetail(key, detail);
									}
								}
							}
						}

						// remove receipts from database
						for (PurchaseRecord record: store.getAllPurchases()) {
							final String key = record.getProductId();
							// Database records missing from the refreshed cache are deleted, so
							// the database follows what Play reports.
							if (PurchaseManager.this.inventory.getProduct(key) == null) {
								store.deletePurchase(key);
							}
						}

						// Sent only after a successful load.
						Intent updateIntent = new Intent("net.vallara.service.iap.inventory_did_update");
						LocalBroadcastManager.getInstance(AcbService.getContext()).sendBroadcast(updateIntent);
					}

					if (callback != null) {
						// The callback gets the product list, or null together with the error.
						callback.onResult((inventory == null) ? null : inventory.getProducts(), e);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onResult(inventory.getProducts(), null);
			}
		}
	}

	BillingServiceConnector getConnector()
	{
		if (connector == null) {
			throw new RuntimeException("Please call initialize of IAP first.");
		}
		return connector;
	}
	
	private PurchaseActivity getActivity()
	{
		return (activityRef == null) ? null : activityRef.get();
	}
	
	private void setActivity(PurchaseActivity activity)
	{
		activityRef = (activity == null) ? null : new WeakReference<>(activity);
	}
	
	public PurchaseItem.VerifyState getPurchaseState(String sku)
	{
		PurchaseItem.VerifyState state;
		// Order of checks: an empty SKU gives NONE, an open screen for the SKU gives PURCHASING, a
		// running verification gives VERIFYING, an unloaded cache falls back to the database, and
		// otherwise the cached product decides.
		if (TextUtils.isEmpty(sku)) {
			state = PurchaseItem.VerifyState.NONE;
		} else {
			PurchaseActivity activity = getActivity();
			if (activity != null && sku.equals(activity.getSku())) {
				state = PurchaseItem.VerifyState.PURCHASING;
			} else if (verifying.containsKey(sku)) {
				state = PurchaseItem.VerifyState.VERIFYING;
			} else if (!inventory.getLoaded()) {
				state = store.getPurchaseState(sku);
				if (state == null) {
					state = PurchaseItem.VerifyState.NONE;
				}
			} else {
				PurchaseRecord product = inventory.getProduct(sku);
				if (product == null) {
					state = PurchaseItem.VerifyState.NONE;
				} else if (product.getState() != PurchaseRecord.PurchaseState.purchased) {
					state = PurchaseItem.VerifyState.NONE;
				} else {
					state = store.getPurchaseState(sku);
					if (state == PurchaseItem.VerifyState.VERIFIED && product.isSubscription()) {
						SubscriptionRecord detail = getProductInfo(sku);
						// A verified subscription past its expiry counts as NONE so it can be
						// bought again; for example, expiry 1000 ms with now at 2000 ms gives
						// NONE.
						if (detail != null && detail.getExpiryTimeMillis() < TimeUtil.now()) {
							state = PurchaseItem.VerifyState.NONE;
						}
					}
					if (state == null) {
						// Purchased but not yet in the database gives SHOULD_VERIFY.
						state = PurchaseItem.VerifyState.SHOULD_VERIFY;
					}
				}
			}
		}
		return state;
	}
	
	public void purchase(final PurchaseRequest request)
	{
		// Only one purchase screen may be open at a time.
		if (getActivity() != null) {
			request.notifyPurchaseResult(new AcbError("multiple_request", "item_purchasing"), true);
		} else {
			loadInventory(new ResultCallback<ArrayList<PurchaseRecord>>() {
				@Override
				public void onResult(ArrayList<PurchaseRecord> products, AcbError e) {
					if (e != null) {
						AcbError error = new AcbError("inventory_synchronize_failed", null);
						error.setCause(e);
						request.notifyPurchaseResult(error, true);
					} else {
						// PURCHASING and any unlisted state return without notifying the request.
						switch (getPurchaseState(request.info.sku)) {
							case NONE:
								startPurchaseActivity(request);
								break;
							case PURCHASING:
							default:
								break;
							case VERIFYING:
								request.notifyPurchaseResult(new AcbError("multiple_request", "item_verifying"), true);
								break;
							case SHOULD_VERIFY:
								verifyPurchase(request, false);
								break;
							case VERIFIED:
								// An item that is already verified is reported without opening a
								// purchase screen.
								request.notifyConsumeResult(true);
								break;
						}
					}
				}
			});
		}
	}

	private void startPurchaseActivity(PurchaseRequest request)
	{
		// A request still waiting for its screen keeps it; a second one fails at once.
		if (pendingRequest != null) {
			request.notifyPurchaseResult(new AcbError("multiple_request", "item_purchasing"), true);
			return;
		}
		pendingRequest = request;
		// This is the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed to start
		// the activity.
		final Context context = getConnector().getContext();
		Intent intent = new Intent(context, PurchaseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
	// =====================================================================
	
	void attachActivity(PurchaseActivity activity)
	{
		setActivity(activity);
		// Hands the activity the pending request's info, or null when nothing is pending.
		activity.setRequest((pendingRequest == null) ? null : pendingRequest.info);
	}
	
	void onPurchaseFinished(PurchaseRequestInfo info, PurchaseRecord record, AcbError e)
	{
		// Clearing the activity first stops getPurchaseState from reporting PURCHASING.
		setActivity(null);
		// When no request is pending, the result is dropped without any notification.
		if (pendingRequest != null) {
			PurchaseRequest request = pendingRequest;
			pendingRequest = null;

			// an already owned item is treated as a successful purchase
			if (e != null && e.getKey().equals("item_already_owned")) {
                e = null;
			}

			if (e != null) {
				request.notifyPurchaseResult(e, true);
			} else {
				if (record != null) {
					// The purchase is stored as SHOULD_VERIFY before verification starts.
					store.savePurchase(record, PurchaseItem.VerifyState.SHOULD_VERIFY);
					inventory.addProduct(record);
				}
				// Reported with false now; finishVerify reports again with true on success.
				request.notifyConsumeResult(false);
				if (record == null) {
					// With no record, for example after an already-owned error is cleared, the
					// inventory is force-refreshed to find the purchase.
					verifyPurchase(request, true);
				} else {
					verifyPurchaseWithReceipt(request, record);
				}
			}
		}
	}

	// include payment recovery process
	private void verifyPurchase(final PurchaseRequest request, boolean flush)
	{
		final String sku = request.info.sku;
		verifying.put(sku, request);
		// flush skips the stored record and forces a refresh from Play; otherwise a stored record
		// is used directly.
		PurchaseRecord product = flush ? null : store.getPurchase(sku);
		if (product == null) {
			logger.log("verify() requesting payment, transaction=", request.toString());
			refreshInventory(flush, new ResultCallback<ArrayList<PurchaseRecord>>() {
				@Override
				public void onResult(ArrayList<PurchaseRecord> products, AcbError e) {
					if (e != null) {
						finishVerify(request, null, null, e);
					} else {
						PurchaseRecord product = inventory.getProduct(sku);
						if (product == null) {
							// A SKU missing even after the refresh fails as item_not_owned.
							e = new AcbError("item_not_owned", null, null);
							finishVerify(request, null, null, e);
						} else {
							store.savePurchase(product, PurchaseItem.VerifyState.SHOULD_VERIFY);
							verifyPurchaseWithReceipt(request, product);
						}
					}
				}
			});
		} else {
			verifyPurchaseWithReceipt(request, product);
		}
	}

	private void verifyPurchaseWithReceipt(final PurchaseRequest request, final PurchaseRecord product)
	{
		final String sku = request.info.sku;
		// Put again here because onPurchaseFinished calls this directly and skips verifyPurchase.
		verifying.put(sku, request);

		logger.log("verify() start, transaction=", request.toString());
		Context context = AcbService.getContext();
		ReceiptVerifier verifier = new ReceiptVerifier(context, product, new ResultCallback<ReceiptVerifier.VerifyResult>() {
			@Override
			public void onResult(final ReceiptVerifier.VerifyResult result, AcbError error) {
				if (error != null) {
					finishVerify(request, product, result, error);
				} else if (request.info.productType == PurchaseItem.ProductType.CONSUMABLE || !result.valid) {
					ConsumeTask task = new ConsumeTask(product);
					task.consume(new ResultCallback<PurchaseRecord>() {
						@Override
						public void onResult(PurchaseRecord param, AcbError e) {
							// Any consume error is passed through to finishVerify.
							finishVerify(request, product, result, e);
						}
					});
				} else {
					finishVerify(request, product, result, null);
				}
			}
		});
		verifier.verify(false);
	}

	private void finishVerify(PurchaseRequest request, PurchaseRecord product, ReceiptVerifier.VerifyResult result, AcbError e)
	{
		final String sku = request.info.sku;
		if (e == null) {
			// A valid non-consumable is stored as VERIFIED, with the expiry as its last verify
			// time; any other result removes the purchase.
			if (result.valid && request.info.productType != PurchaseItem.ProductType.CONSUMABLE) {
				product.setLastVerifyTime(result.expiry);
				store.savePurchase(product, PurchaseItem.VerifyState.VERIFIED);
				logger.log("verifyDidFinish", "sku:", sku, "update state verified");
			} else {
				inventory.removeProduct(sku);
				store.deletePurchase(sku);
				logger.log("verifyDidFinish", "sku:", sku, "delete payment");
			}
			if (!result.valid) {
				// An invalid receipt becomes an error that carries the verifier's extra data.
				e = new AcbError("invalid_receipt", null);
				e.putUserInfo("response", result.extra);
			}
		}

		logger.log("verifyDidFinish", "sku:", sku, "purchaseError?", e);
		// Removed before notifying, so listeners no longer see VERIFYING.
		verifying.remove(sku);
		if (e == null) {
			if (request.info.productType == PurchaseItem.ProductType.SUBSCRIPTION) {
				inventory.fetchDetails(AcbService.getContext(), product, new ResultCallback<SubscriptionRecord>() {
					@Override
					public void onResult(SubscriptionRecord detail, AcbError e) {
						// Subscription details are stored when fetched, but success is reported
						// even if the fetch fails.
						if (detail != null) {
							inventory.putDetails(sku, detail);
							store.saveDetail(sku, detail);
						}
						request.notifyConsumeResult(true);
					}
				});
			} else {
				request.notifyConsumeResult(true);
			}
		} else {
			request.notifyPurchaseResult(e, false);
		}
	}

	private void consumePurchase(PurchaseRecord record, ResultCallback<PurchaseRecord> callback)
	{
		// The cache and database entries are removed first; subscriptions are not consumed, and
		// the callback is called directly.
		inventory.removeProduct(record.getProductId());
		store.deletePurchase(record.getProductId());
		if (!record.isSubscription()) {
			new ConsumeTask(record).consume(callback);
		} else if (callback != null) {
			callback.onResult(record, null);
		}
	}
}
