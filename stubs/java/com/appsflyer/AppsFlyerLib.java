/*
 * Stand-in for the AppsFlyer SDK's entry class (com.appsflyer.AppsFlyerLib), with the two members
 * the app calls. Nothing is sent anywhere: it only prints whether tracking is stopped or started.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** true stops tracking, false resumes it. */
    public void stopTracking(boolean stop, Context context) {
        System.out.println("AppsFlyerLib: tracking " + (stop ? "stopped" : "started"));
    }
}
