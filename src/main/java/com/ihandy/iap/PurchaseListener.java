package com.ihandy.iap;

import net.vallara.service.error.AcbError;

/**
 * Receives the outcome of each purchase made through IapManager.
 */
public interface PurchaseListener {
    /**
     * Called for every purchase outcome reported as success.
     */
    void onPurchaseSucceed();

    /**
     * Also called when verification of a purchase fails.
     */
    void onPurchaseLost(AcbError error);
}
