/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk). The SDK cannot be had
 * here; this only remembers that it was initialised and with which application.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
