package net.vallara.service.purchase;

import java.util.ArrayList;

import net.vallara.internal.service.iap.PurchaseManager;
import net.vallara.service.error.AcbError;
import net.vallara.service.error.ResultCallback;

/**
 * PurchaseQuery for query owned product.
 */
public final class PurchaseQuery {
    private final boolean refreshEnabled;
    private ResultCallback<ArrayList<PurchaseRecord>> callback;

    /**
     * Create a instance use to query the already purchased product
     *
     * @param refreshEnabled whether the inventory should be refreshed
     * @param callback       query callback
     */
    public PurchaseQuery(boolean refreshEnabled, ResultCallback<ArrayList<PurchaseRecord>> callback) {
        this.refreshEnabled = refreshEnabled;
        this.callback = callback;
    }

    /**
     * Each call starts a new inventory refresh; nothing prevents overlapping queries.
     */
    public void query() {
        PurchaseManager.getInstance().refreshInventory(refreshEnabled, new net.vallara.internal.service.support.ResultCallback<ArrayList<PurchaseRecord>>() {
            @Override
            public void onResult(ArrayList<PurchaseRecord> data, AcbError error) {
                // With no callback the refresh still runs; its result is just dropped.
                if (callback != null) {
                    // A null list is treated as failure even when the error is null, so onFailure
                    // may receive null; an empty list still counts as success.
                    if (data == null) {
                        callback.onFailure(error);
                    } else {
                        callback.onSuccess(data);
                    }
                }
            }
        });
    }

}
