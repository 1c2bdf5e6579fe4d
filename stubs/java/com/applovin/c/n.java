// Stand-in for AppLovin's AppLovinPrivacySettings (obfuscated com.applovin.c.n).
package com.applovin.c;

import android.content.Context;

public class n {
    private static boolean hasUserConsent;

    /** setHasUserConsent */
    public static void a(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
