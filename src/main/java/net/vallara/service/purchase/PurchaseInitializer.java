/*
 * Passes the application context on to the shared PurchaseManager instance when ServiceBootstrap
 * invokes this init callback for the purchase service.
 */
package net.vallara.service.purchase;

import android.content.Context;

import net.vallara.internal.service.iap.PurchaseManager;
import net.vallara.service.ServiceBootstrap;

/**
 * PurchaseInitializer for purchase service providing interface
 */
public final class PurchaseInitializer implements ServiceBootstrap.InitCallback {

    @Override
    public void onInit(Context application) {
        PurchaseManager.getInstance().onInit(application);
    }
}
