/*
 * Thin wrappers over android.util.Log that share one default tag and a process-wide debug switch.
 * setDebugEnabled sets the switch, and every later debug call checks it.
 */
package net.vallara.common.utils;

import android.util.Log;

/**
 * Log helpers behind com.tormerio.commons.util.Logger. log and error always print; debug and d
 * print only while the debug flag is on.
 */
public class LogUtils {
    private static final String TAG = "HSLog";
    /**
     * Starts off, so debug output is dropped until setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logUntagged(String msg) {
        // Logs with an empty tag instead of TAG.
        Log.i("", msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Short alias of debug(msg), with the same tag and the same flag check.
     */
    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
