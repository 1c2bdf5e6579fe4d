/*
 * Wraps one SharedPreferences with typed reads and writes. getInstance keeps a single helper for
 * the default preferences, while getNamedInstance returns a new helper for a named file on every
 * call. registerObserver uses no helper state and only forwards to the content resolver. Getters
 * pass their default through, so an absent key gives def.
 */
package net.vallara.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Typed access to SharedPreferences: the app's default preferences or a named file. Plain setters
 * write in the background (apply), the *Sync ones at once (commit). The *Fallback getters give
 * the default for a value stored under another type instead of throwing.
 */
public class PreferenceHelper {
    /**
     * Replaced, not updated, when a different application context arrives; only the synchronized
     * getInstance touches it.
     */
    private static PreferenceHelper defaultInstance;

    /**
     * Read only by getInstance, to compare the kept helper's context with a new caller's
     * application context.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * The default preferences, kept for the process (made anew only for another application
     * context). A null context gives the kept instance.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (context != null) {
            // Falls back to the given context when getApplicationContext returns null.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Compared by identity, so repeated calls with the same application context keep the
            // cached helper.
            if (defaultInstance == null || defaultInstance.context != appContext) {
                defaultInstance = new PreferenceHelper(appContext, PreferenceManager.getDefaultSharedPreferences(appContext));
            }
        }
        // Null when no call has yet passed a non-null context.
        return defaultInstance;
    }

    public static PreferenceHelper getNamedInstance(Context context, String name) {
        // A new helper on each call. The platform returns the same SharedPreferences object for a
        // given file name, so helpers for one file see the same data.
        return new PreferenceHelper(context, context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Watches content://provider/tableName and the URIs below it.
     */
    public static void registerObserver(Context context, ContentObserver observer, String provider, String tableName) {
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + provider + "/" + tableName), true, observer);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * The plain getters throw ClassCastException when the key holds a value of another type; int
     * and float have no fallback form.
     */
    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getStringFallback(String key, String def) {
        try {
            // For example, a key written with setLong("k", 5) and read here gives def instead of
            // throwing.
            return prefs.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public long getLongFallback(String key, long def) {
        try {
            // An int stored under the key also gives def, because SharedPreferences does not widen
            // an int to a long.
            return prefs.getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public boolean getBooleanFallback(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setStringSync(String key, String value) {
        // commit writes before returning; its success flag is not passed back to the caller.
        prefs.edit().putString(key, value).commit();
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setLongSync(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a following getBoolean sees the new value
        // before the disk write ends.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setBooleanSync(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void setFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
