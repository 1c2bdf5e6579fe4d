/*
 * Static holder for the Application. getApplication and getContext return the same object, and
 * both return null until setApplication has been called.
 */
package net.vallara.ads.common.utils;

import android.app.Application;
import android.content.Context;

/** Holds the Application the ads library was initialised with (AcbAds.initialize). */
public final class ContextUtils {
    private static Application application;

    private ContextUtils() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
