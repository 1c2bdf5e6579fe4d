/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk). The SDK cannot be had
 * here, and the other stand-ins need no set-up, so initialising does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
