package net.vallara.common.utils;

import android.text.TextUtils;

/**
 * Runs a call into an optional library, so that a missing or outdated library is only logged.
 */
public class LibraryGuard {

    /**
     * Runs r. A missing class logs notFoundMsg; a missing or abstract method logs upgradeMsg
     * unless it is empty. Never throws these errors on.
     */
    public static void run(Runnable r, String notFoundMsg, String upgradeMsg) {
        // Only the linkage errors below are caught. Exceptions and other errors from r reach the
        // caller.
        try {
            r.run();
        } catch (NoClassDefFoundError e) {
            LogUtils.error(notFoundMsg);
        } catch (NoSuchMethodError | AbstractMethodError e) {
            // A null or empty upgradeMsg keeps this case silent.
            if (!TextUtils.isEmpty(upgradeMsg)) {
                LogUtils.error(upgradeMsg);
            }
        }
    }
}
