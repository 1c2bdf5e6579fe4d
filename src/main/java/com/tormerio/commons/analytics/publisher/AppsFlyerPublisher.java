package com.tormerio.commons.analytics.publisher;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.GdprManager;

/**
 * Starts AppsFlyer tracking (resumes it if it was stopped). Repeated calls are harmless; a
 * declined consent keeps tracking stopped.
 */
public class AppsFlyerPublisher {

    public static void start(Context context) {
        if (GdprManager.getState() == GdprManager.GdprState.DECLINED) {
            return;
        }
        // False resumes tracking; with consent declined this is never reached.
        AppsFlyerLib.getInstance().stopTracking(false, context);
    }
}
