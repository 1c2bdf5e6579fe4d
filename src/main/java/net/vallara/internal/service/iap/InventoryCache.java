/*
 * Keeps an in-memory copy of owned purchases keyed by product ID, plus subscription details per
 * SKU, loaded from the billing service. A load starts one InventoryQuerier; when its list arrives
 * the map is replaced and each subscription gets a ReceiptVerifier. The load finishes only after
 * every verifier has answered, and then all queued callbacks are answered together. Callbacks
 * added while a query is running join the same queue instead of starting a second query.
 */
package net.vallara.internal.service.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.vallara.internal.service.support.Logger;
import net.vallara.internal.service.support.ResultCallback;
import net.vallara.service.error.AcbError;
import net.vallara.service.purchase.PurchaseRecord;
import net.vallara.service.purchase.SubscriptionRecord;

import org.json.JSONObject;

final class InventoryCache {
    /**
     * Set only by a load that finishes with no error; forced loads ignore it.
     */
    private boolean loaded = false;
    private final HashMap<String, PurchaseRecord> inventory = new HashMap<>();

    private final HashMap<String, SubscriptionRecord> details = new HashMap<>();

    /**
     * Verifiers still outstanding for the current load, keyed by SKU; the load finishes when this
     * becomes empty.
     */
    private final HashMap<String, ReceiptVerifier> detailLoaders = new HashMap<>();

    /**
     * Callbacks waiting on the current load; all are answered and cleared in finishLoad.
     */
    private final ArrayList<ResultCallback<InventoryCache>> callbacks = new ArrayList<>();

    /**
     * Non-null while a query is in flight, which stops a second query from starting; finishLoad
     * resets it.
     */
    private InventoryQuerier inventoryQuerier;

    boolean getLoaded() {
        return loaded;
    }

    void load(final Context context, boolean forced, final ResultCallback<InventoryCache> callback) {
        // With forced true the query runs even when already loaded; if a query is already running,
        // the callback is only queued and waits for that one.
        if (forced || !loaded) {
            if (null != callback) {
                callbacks.add(callback);
            }

            if (null == inventoryQuerier) {
                inventoryQuerier = new InventoryQuerier(context, new ResultCallback<ArrayList<PurchaseRecord>>() {

                    @Override
                    public void onResult(ArrayList<PurchaseRecord> items, final AcbError error) {
                        new Logger(InventoryCache.class.getSimpleName())
                                .log("inventory did query:" + items, "error:" + error);

                        if (null != items) {
                            synchronized (inventory) {
                                // The query result replaces the whole map, so products no longer
                                // returned drop out.
                                inventory.clear();
                                for (PurchaseRecord item : items) {
                                    inventory.put(item.getProductId(), item);
                                }
                            }

                            for (PurchaseRecord item : items) {
                                if (item.isSubscription()) {
                                    final String sku = item.getProductId();
                                    detailLoaders.put(sku, new ReceiptVerifier(context,
                                            item, new ResultCallback<ReceiptVerifier.VerifyResult>() {
                                        @Override
                                        public void onResult(ReceiptVerifier.VerifyResult result, AcbError verifyError) {
                                            if (result != null) {
                                                JSONObject data = result.extra.optJSONObject("data");
                                                SubscriptionRecord details = (data == null) ?
                                                        null :
                                                        new SubscriptionRecord(data);

                                                if (details != null) {
                                                    InventoryCache.this.putDetails(sku, details);
                                                }
                                            }

                                            // Removed whether verification succeeded or failed, so
                                            // a failed verifier still lets the load finish.
                                            detailLoaders.remove(sku);
                                            // the load finishes with the inventory query's error
                                            if (detailLoaders.isEmpty()) {
                                                finishLoad(error);
                                            }
                                        }
                                    }));
                                }
                            }
                        }

                        // With no list or no subscriptions there is nothing to verify, so the load
                        // finishes straight away with the query's error.
                        if (detailLoaders.isEmpty()) {
                            finishLoad(error);
                        } else {
                            // Verification starts only after every verifier is in the map, so one
                            // answering right away cannot empty the map and finish the load before
                            // the others are added.
                            for (ReceiptVerifier verifier : detailLoaders.values()) {
                                verifier.verify(true);
                            }
                        }
                    }
                });
                inventoryQuerier.queryInventory();
            }
        } else {
            if (callback != null) {
                // Already loaded and not forced: answers at once on the calling thread, with no
                // new query.
                callback.onResult(this, null);
            }
        }
    }

    /**
     * Clearing the querier lets the next load start a new query. An error leaves loaded false, so
     * a later load retries, and is answered with no inventory.
     */
    private void finishLoad(AcbError error) {
        inventoryQuerier = null;
        if (null == error) {
            loaded = true;
        }

        if (!callbacks.isEmpty()) {
            for (ResultCallback<InventoryCache> cb : callbacks) {
                cb.onResult(null == error ? this : null, error);
            }
            callbacks.clear();
        }
    }

    PurchaseRecord getProduct(String sku) {
        return inventory.get(sku);
    }

    void removeProduct(String sku) {
        if (inventory.containsKey(sku)) {
            inventory.remove(sku);
        }
    }

    /**
     * Returns a copy, so callers can change the list without touching the cache.
     */
    ArrayList<PurchaseRecord> getProducts() {
        return new ArrayList<>(inventory.values());
    }

    void addProduct(PurchaseRecord item) {
        inventory.put(item.getProductId(), item);
    }

    SubscriptionRecord getDetails(String sku) {
        return details.get(sku);
    }

    void putDetails(String sku, SubscriptionRecord data) {
        details.put(sku, data);
    }

    /**
     * Verifies one purchase on its own, outside any load, and turns the response's data object
     * into a SubscriptionRecord; the result only goes to the callback and is not stored in
     * details.
     */
    void fetchDetails(Context context, PurchaseRecord item, final ResultCallback<SubscriptionRecord> callback) {
        ReceiptVerifier verifier = new ReceiptVerifier(context, item, new ResultCallback<ReceiptVerifier.VerifyResult>() {
            @Override
            public void onResult(ReceiptVerifier.VerifyResult result, AcbError error) {
                if (result != null) {
                    JSONObject data = result.extra.optJSONObject("data");
                    if (data != null) {
                        callback.onResult(new SubscriptionRecord(data), null);
                    } else {
                        callback.onResult(null, new AcbError("bad_response_received", "'data' is not object."));
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        verifier.verify(true);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + inventory + ")";
    }
}
