/*
 * Wraps a PreferenceHelper so callers can read and write typed key-value preferences through one
 * shared object or through separate named stores. The shared instance is created lazily by the
 * holder class. Each getInstance call rebinds its helper from the given context, or from the
 * application context, before returning it. Every getter and setter forwards directly to the bound
 * helper with the same key and default. Named instances are new objects on each call and never
 * touch the shared one.
 */
package com.tormerio.commons.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;

import net.vallara.common.preference.PreferenceHelper;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PrefManager {
    /**
     * Assigned by getInstance or getNamedInstance before the object is returned, and every
     * accessor below dereferences it.
     */
    private PreferenceHelper preference;

    /**
     * The JVM initializes this holder, and so runs the private constructor, only the first time
     * INSTANCE is touched. This gives lazy, thread-safe creation without an explicit lock.
     */
    private static class SingletonHolder {
        private static final PrefManager INSTANCE = new PrefManager();
    }

    private PrefManager() {}

    /**
     * Same as the context overload, but binds to the application-wide context from HSApplication.
     */
    public static PrefManager getInstance() {
        ensureInitialized(HSApplication.getContext());
        return SingletonHolder.INSTANCE;
    }

    public static PrefManager getInstance(final Context context) {
        ensureInitialized(context);
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reassigns the helper on every call rather than only once, so the shared instance ends up
     * bound to the helper for the most recently passed context. The lock serializes concurrent
     * rebinds.
     */
    private static void ensureInitialized(final Context appContext) {
        synchronized (SingletonHolder.INSTANCE) {
            SingletonHolder.INSTANCE.preference = PreferenceHelper.getInstance(appContext);
        }
    }

    // named instance is not a singleton
    public static PrefManager getNamedInstance(final Context appContext, final String prefName) {
        // Builds a fresh PrefManager on each call. Two calls with the same prefName give two
        // distinct wrappers, and neither changes what getInstance returns.
        PrefManager ret = new PrefManager();
        ret.preference = PreferenceHelper.getNamedInstance(appContext, prefName);
        return ret;
    }

    /**
     * Static and independent of any instance. It registers against the application context, not
     * against a context passed to getInstance.
     */
    public static void registerObserver(final ContentObserver contentObserver, final String provider, final String tableName) {
        PreferenceHelper.registerObserver(HSApplication.getContext(), contentObserver, provider, tableName);
    }

    public boolean contains(final String key) {
        return preference.contains(key);
    }

    public int getInt(final String key, final int def) {
        return preference.getInt(key, def);
    }

    public String getString(final String key, final String def) {
        return preference.getString(key, def);
    }

    public String getStringFallback(final String key, final String def) {
        return preference.getStringFallback(key, def);
    }

    public long getLong(final String key, final long def) {
        return preference.getLong(key, def);
    }

    public long getLongFallback(final String key, final long def) {
        return preference.getLongFallback(key, def);
    }

    public float getFloat(final String key, final float def) {
        return preference.getFloat(key, def);
    }

    public boolean getBoolean(final String key, final boolean def) {
        return preference.getBoolean(key, def);
    }

    public boolean getBooleanFallback(final String key, final boolean def) {
        return preference.getBooleanFallback(key, def);
    }

    public void setString(final String key, final String value) {
        preference.setString(key, value);
    }

    public void setStringSync(final String key, final String value) {
        preference.setStringSync(key, value);
    }

    public void setInt(final String key, final int value) {
        preference.setInt(key, value);
    }

    public void setLong(final String key, final long value) {
        preference.setLong(key, value);
    }

    public void setLongSync(final String key, final long value) {
        preference.setLongSync(key, value);
    }

    public void setBoolean(final String key, final boolean value) {
        preference.setBoolean(key, value);
    }

    public void setBooleanSync(final String key, final boolean value) {
        preference.setBooleanSync(key, value);
    }

    public void setFloat(final String key, final float value) {
        preference.setFloat(key, value);
    }
}
