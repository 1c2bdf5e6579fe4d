package com.ihandy.iap;

import java.util.ArrayList;

import net.vallara.service.error.AcbError;

/**
 * Receives the answer of one restore made through IapManager.
 */
public interface RestoreListener {
    /**
     * Product ids of every owned record, in query order; may be empty.
     */
    void onRestoreSucceed(ArrayList<String> productIds);

    /**
     * Every listener waiting for the restore hears this.
     */
    void onRestoreLost(AcbError error);
}
