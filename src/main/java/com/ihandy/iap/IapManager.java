package com.ihandy.iap;

import com.tormerio.commons.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.vallara.service.error.AcbError;
import net.vallara.service.error.ResultCallback;
import net.vallara.service.purchase.PurchaseItem;
import net.vallara.service.purchase.PurchaseQuery;
import net.vallara.service.purchase.PurchaseRecord;

/**
 * The app's purchase front: buys and restores through PurchaseItem and PurchaseQuery and reports
 * to its listeners. Used on the main thread; listeners are called there.
 */
public class IapManager {
    private static final IapManager INSTANCE = new IapManager();

    private final ArrayList<PurchaseListener> purchaseListeners = new ArrayList<>();
    private final ArrayList<RestoreListener> restoreListeners = new ArrayList<>();
    /**
     * Product id to type, filled by initialize; before it runs every purchase is non-consumable.
     */
    private final HashMap<String, PurchaseItem.ProductType> productTypes = new HashMap<>();

    public static IapManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the type of each product from the config's "IapProducts" map (product id to
     * "consumable", "non_consumable" or "subscription").
     */
    public void initialize() {
        Map<?, ?> products = ConfigManager.getMap("IapProducts");
        if (products != null) {
            for (Map.Entry<?, ?> e : products.entrySet()) {
                // Keys and values are turned to strings, e.g. "Subscription" maps to SUBSCRIPTION;
                // an unknown name makes valueOf throw IllegalArgumentException.
                productTypes.put(String.valueOf(e.getKey()),
                        PurchaseItem.ProductType.valueOf(String.valueOf(e.getValue()).toUpperCase(Locale.US)));
            }
        }
    }

    /** A listener already added is not added again. */
    public void addPurchaseListener(PurchaseListener listener) {
        if (!purchaseListeners.contains(listener)) {
            purchaseListeners.add(listener);
        }
    }

    public void removePurchaseListener(PurchaseListener listener) {
        purchaseListeners.remove(listener);
    }

    /** Each restore listener hears the next restore answer only. */
    public void addRestoreListener(RestoreListener listener) {
        // No duplicate check here: a listener added twice is answered twice.
        restoreListeners.add(listener);
    }

    /** A product missing from the config is bought as non-consumable. */
    public void purchase(String productId) {
        PurchaseItem.ProductType type = productTypes.get(productId);
        new PurchaseItem(productId, type == null ? PurchaseItem.ProductType.NON_CONSUMABLE : type, null,
                new PurchaseItem.PurchaseListener() {
                    @Override
                    public void onPurchaseStart() {
                    }

                    @Override
                    public void onPurchaseFailed(AcbError e) {
                        // Iterates a copy so a listener may remove itself while being called.
                        for (PurchaseListener listener : new ArrayList<>(purchaseListeners)) {
                            listener.onPurchaseLost(e);
                        }
                    }

                    @Override
                    public void onVerifySuccess() {
                    }

                    @Override
                    public void onVerifyFailed(AcbError error) {
                        // A failed verification reaches the listeners as a lost purchase.
                        onPurchaseFailed(error);
                    }

                    @Override
                    public void onPurchaseEnd() {
                        // Every listener hears every purchase outcome, not only the purchase it
                        // started.
                        for (PurchaseListener listener : new ArrayList<>(purchaseListeners)) {
                            listener.onPurchaseSucceed();
                        }
                    }
                }).register();
    }

    /** Reloads the owned products from billing and answers the restore listeners added so far. */
    public void restorePurchases() {
        new PurchaseQuery(true, new ResultCallback<ArrayList<PurchaseRecord>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseRecord> records) {
                ArrayList<String> productIds = new ArrayList<>();
                for (PurchaseRecord record : records) {
                    productIds.add(record.getProductId());
                }
                // Listeners are taken before being called, so one added during a callback waits
                // for the next restore.
                for (RestoreListener listener : takeRestoreListeners()) {
                    listener.onRestoreSucceed(productIds);
                }
            }

            @Override
            public void onFailure(AcbError error) {
                for (RestoreListener listener : takeRestoreListeners()) {
                    listener.onRestoreLost(error);
                }
            }
        }).query();
    }

    /**
     * Empties the list so each listener is answered once.
     */
    private ArrayList<RestoreListener> takeRestoreListeners() {
        ArrayList<RestoreListener> listeners = new ArrayList<>(restoreListeners);
        restoreListeners.clear();
        return listeners;
    }
}
