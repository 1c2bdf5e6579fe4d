/*
 * Uses the PackageManager, reached through HSApplication's stored context, to check whether
 * packages are installed; both checks return false when the lookup throws.
 */
package com.tormerio.app.version;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.HSApplication;

public class AppPackageChecker {

    /**
     * Any exception, including NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(final String pkg) {
        boolean installed = true;

        try {
            PackageInfo packageInfo = HSApplication.getContext().getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns true only when com.android.vending exists and its label is not exactly "Market".
     */
    public static boolean isGooglePlayInstalled() {
        PackageManager pm = HSApplication.getContext().getPackageManager();
        boolean installed = false;
        try {
            final PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String appName = (String) info.applicationInfo.loadLabel(pm);
            if (appName != null && !appName.equals("Market")) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


}
