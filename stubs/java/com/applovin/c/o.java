// Stand-in for AppLovin's AppLovinSdk (obfuscated com.applovin.c.o), which here is also its own
// settings object (getSettings returns it).
package com.applovin.c;

import android.content.Context;

public class o {
    private static o instance;
    private boolean initialized;
    private boolean muted;

    /** getInstance */
    public static synchronized o c(Context context) {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    /** initializeSdk */
    public static void b(Context context) {
        c(context).initialized = true;
    }

    /** getSettings */
    public o c() {
        return this;
    }

    /** setMuted */
    public void c(boolean muted) {
        this.muted = muted;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
