package net.vallara.ads.common.utils;

import android.app.Application;

/** The application the ads run in. */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * Null until ContextUtils.setApplication has run.
     */
    public static Application getApplication() {
        return ContextUtils.getApplication();
    }
}
