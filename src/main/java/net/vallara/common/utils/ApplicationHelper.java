package net.vallara.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import net.vallara.common.preference.PreferenceHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the app's JSON config (read once from the asset the application names) and the launch
 * records: current, previous and first launch, each as JSON
 * {"launchId", "appVersionCode", "appVersion", "osVersion"}.
 */
public class ApplicationHelper {
    /**
     * Preference keys. The record stored under the current key is read back on the next launch as
     * the previous one.
     */
    private static final String KEY_CURRENT_LAUNCH = "hs.app.launch.current";
    private static final String KEY_FIRST_LAUNCH = "hs.app.launch.first";

    private static Map<String, ?> config;
    private static String currentLaunch = "";
    private static String lastLaunch = "";
    private static String firstLaunch = "";

    /**
     * Reads the config asset; a missing name or asset leaves the config empty.
     */
    public static void init(Context context, String configFileName) {
        // An empty or null name gives a null config, so getConfigValue then answers null for any
        // non-empty path.
        config = TextUtils.isEmpty(configFileName) ? null
                : AssetConfigReader.readConfig(context.getAssets(), configFileName);
    }

    /**
     * Nothing more to set up: the config and the launch records are ready from attachBaseContext.
     */
    public static void onApplicationCreate(Application application) {
    }

    /**
     * The config value at path (nested maps, lists, strings, Long/Double numbers, booleans), or null.
     */
    public static Object getConfigValue(String... path) {
        return MapUtils.getValue(config, path);
    }

    /**
     * Counts this launch: its id is one more than the previous launch's, and the previous record
     * becomes the last launch (the current one on the first launch).
     */
    public static void recordLaunch(Context context) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        // Empty when no launch has been recorded yet.
        String previous = prefs.getString(KEY_CURRENT_LAUNCH, "");
        try {
            // The first launch gets id 1. After a stored launchId of 4, this launch gets 5.
            int launchId = TextUtils.isEmpty(previous) ? 1 : new JSONObject(previous).getInt("launchId") + 1;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject current = new JSONObject();
            current.put("launchId", launchId);
            current.put("appVersionCode", info.versionCode);
            current.put("appVersion", info.versionName == null ? "" : info.versionName);
            current.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            currentLaunch = current.toString();
        } catch (Exception e) {
            // Bad stored JSON or a missing package lands here. Nothing is stored, and the three
            // records keep their earlier values.
            LogUtils.error("recordLaunch failed: " + e);
            return;
        }
        // On the first launch, last and current are the same record.
        lastLaunch = TextUtils.isEmpty(previous) ? currentLaunch : previous;
        firstLaunch = prefs.getString(KEY_FIRST_LAUNCH, "");
        // The first-launch record is written once and then kept unchanged on every later launch.
        if (TextUtils.isEmpty(firstLaunch)) {
            firstLaunch = currentLaunch;
            prefs.setStringSync(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // Stored only after the previous record was read, so the next launch sees this one as its
        // previous.
        prefs.setStringSync(KEY_CURRENT_LAUNCH, currentLaunch);
    }

    /**
     * Empty until recordLaunch succeeds. The same holds for the last and first records.
     */
    public static String getCurrentLaunchInfo() {
        return currentLaunch;
    }

    public static String getLastLaunchInfo() {
        return lastLaunch;
    }

    public static String getFirstLaunchInfo() {
        return firstLaunch;
    }
}
