package net.vallara.autopilot.core;

import android.content.Context;

/**
 * Whether the assist service may run (the config's is_start_service, kept in the autopilot
 * preferences) and whether autopilot has started in this process.
 */
public class AssistGate {
    private static final String KEY_SERVICE_ENABLED = "is_start_service";
    /**
     * This is per process and not persisted, so it is false again in a new process.
     */
    private static boolean started;

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(AutopilotProvider.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SERVICE_ENABLED, true);
    }

    public static void setServiceEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(AutopilotProvider.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_SERVICE_ENABLED, enabled).apply();
    }

    /**
     * The context may be null (asked before initialize).
     */
    public static boolean isStarted(Context context) {
        // The context is not used, so a null context is accepted.
        return started;
    }

    public static void markStarted(Context context) {
        started = true;
    }
}
