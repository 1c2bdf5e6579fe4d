package net.vallara.ads.common.utils;

import android.util.Log;

/** Log output of the ads library, filtered by the level AcbAds.setLogLevel sets. */
public final class Logger {
    /**
     * Starting at warn, debug and info output stay off while errors are shown.
     */
    private static int level = Log.WARN;

    private Logger() {
    }

    /** Accepts "verbose", "debug", "info", "warn" or "error" (any case); other names keep the level. */
    public static void setLevel(String name) {
        // A null or unknown name matches nothing, so the level is kept.
        String[] names = {"verbose", "debug", "info", "warn", "error"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                // Index maps onto Android's levels from Log.VERBOSE (2). "warn" at index 3 gives
                // 5, which is Log.WARN.
                level = Log.VERBOSE + i;
            }
        }
    }

    public static boolean isEnabled() {
        // True only at the verbose or debug level.
        return level <= Log.DEBUG;
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
