package com.tormerio.app.version;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.inner.InnerLaunchState;
import com.tormerio.commons.util.Logger;

/**
 * Version helpers that cache this package's version code and name in static fields after the first
 * lookup.
 */
public class AppVersionUtils {

    /**
     * -1 means not yet read, and it stays -1 while the lookup keeps failing, so the lookup is
     * retried on each call.
     */
    private static int versionCode = -1;
    private static String versionName;

    public static boolean isInnerFlagSet() {
        return InnerLaunchState.isInnerFlagSet();
    }
    public static boolean isFirstLaunch() {
        return HSApplication.getCurrentLaunchInfo().launchId == 1;
    }
    public static boolean isInnerStateOn() {
        return InnerLaunchState.isInnerStateOn();
    }

    public static boolean isVersionUpgraded() {
        long currentCode = HSApplication.getCurrentLaunchInfo().appVersionCode;
        long lastCode = HSApplication.getLastLaunchInfo().appVersionCode;
        // Falls back to parsing the version strings when either stored code is -1, which is what
        // fromJson gives when the code key is absent.
        if (currentCode == -1 || lastCode == -1) {
            currentCode = toVersionCode(HSApplication.getCurrentLaunchInfo().appVersion);
            lastCode = toVersionCode(HSApplication.getLastLaunchInfo().appVersion);
        }
        return currentCode > lastCode;
    }

    public static int getVersionCode() {
        if (versionCode >= 0) {
            return versionCode; // 直接返回，避免每次去获取
        }
        // Returns before caching, so a call made before the context is set does not pin -1.
        if (HSApplication.getContext() == null) {
            return -1;
        }
        PackageManager packageManager = HSApplication.getContext().getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(HSApplication.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName; // 直接返回，避免每次去获取
        }
        if (HSApplication.getContext() == null) {
            return null;
        }
        PackageManager packageManager = HSApplication.getContext().getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(HSApplication.getContext().getPackageName(), 0).versionName;
            // An empty name is stored in the field but reported as null, and the isEmpty check
            // above makes the next call query again.
            if (versionName == null || versionName.length() <= 0) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @param version represent the version, which contains three number splited by '.',
     *                such as: 2.1.3 . and the max value for each number is 999, and when it is larger than
     *                999, only get the first 3 digits.
     * @return return the version code from the input param which is so called version,
     * most of time version is like 2.1.3, and the version code is 2001003000
     */
    public static long toVersionCode(String version) {
        // Empty input and inputs with fewer than three parts both map to 0, so they compare below
        // any parsed version.
        if (TextUtils.isEmpty(version)) {
            return 0;
        }

        String[] versionSets = version.split("[.]");
        if (versionSets.length < 3) {
            return 0;
        }

        for (int i = 0; i < 3; i++) {
            // Only a part's leading digits count: "3-beta" gives 3, and a part with none gives 0.
            versionSets[i] = versionSets[i].replaceFirst("\\D.*", "");
            if (versionSets[i].isEmpty()) {
                versionSets[i] = "0";
            }
            if (versionSets[i].length() > 3) {
                Logger.d("Each number of version must < 1000 : current:" + version);
                // Keeps the first three digits, not the last: "1234" becomes 123.
                versionSets[i] = versionSets[i].substring(0, 3);
            }
        }

        long ver = 0;
        long inc = 1000;
        // Example: "2.1.3" gives 2*10^9 + 1*10^6 + 3*10^3 = 2001003000. The sum is a long, because
        // a major part of 3 or more gives more than an int holds.
        ver += Integer.valueOf(versionSets[0]) * inc * inc * inc;
        // Parts past the third are ignored.
        ver += Integer.valueOf(versionSets[1]) * inc * inc;
        ver += Integer.valueOf(versionSets[2]) * inc;

        return ver;
    }
}
