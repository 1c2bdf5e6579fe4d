package net.vallara.ads.base.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.common.utils.ApplicationHelper;
import net.vallara.common.utils.MapUtils;
import net.vallara.goldeneye.config.ConfigListener;

/**
 * The ads' config: the app's JSON config, as ApplicationHelper read it from the asset, plus the
 * values set at run time. Paths walk the nested maps key by key.
 */
public final class RemoteConfig {
    private static Map<String, Object> values = new HashMap<>();
    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private RemoteConfig() {
    }

    /** Copies the app's config; a missing or unreadable asset leaves the config empty. */
    @SuppressWarnings("unchecked")
    public static synchronized void load() {
        Object loaded = ApplicationHelper.getConfigValue();
        // Replaces the whole map, dropping earlier setValue entries. Only the top level is copied,
        // so nested maps stay shared.
        values = loaded instanceof Map ? new HashMap<>((Map<String, ?>) loaded) : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(String... path) {
        Object value = get(path);
        // Null when the path is missing or ends at something other than a map.
        return value instanceof Map ? (Map<String, ?>) value : null;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = get(path);
        // Non-string values, such as numbers, give the default.
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Sets a top-level value and tells the listeners. */
    public static void setValue(String key, Object value) {
        // Only the write is locked. Listeners run outside the lock, so other threads aren't held
        // while they run.
        synchronized (RemoteConfig.class) {
            values.put(key, value);
        }
        // Listeners are told even when the value didn't change. The copy-on-write list lets a
        // listener add listeners during this loop.
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    public static void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads under the same lock as load and setValue.
     */
    private static synchronized Object get(String... path) {
        return MapUtils.getValue(values, path);
    }
}
