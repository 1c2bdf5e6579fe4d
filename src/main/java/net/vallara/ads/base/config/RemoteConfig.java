package net.vallara.ads.base.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.goldeneye.config.ConfigListener;

/**
 * The ads' config: the app's plain JSON config asset, read into nested maps and lists, plus the
 * values set at run time. Paths walk the nested maps key by key.
 */
public final class RemoteConfig {
    private static Map<String, Object> values = new HashMap<>();
    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private RemoteConfig() {
    }

    /** A missing or unreadable asset leaves the config empty. */
    public static synchronized void load(Context context, String assetName) {
        Map<String, Object> loaded = null;
        try (InputStream in = context.getAssets().open(assetName)) {
            loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            // fall through to the empty config
        }
        values = loaded != null ? loaded : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(String... path) {
        Object value = get(path);
        return value instanceof Map ? (Map<String, ?>) value : null;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = get(path);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Sets a top-level value and tells the listeners. */
    public static void setValue(String key, Object value) {
        synchronized (RemoteConfig.class) {
            values.put(key, value);
        }
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    public static void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    private static synchronized Object get(String... path) {
        Object current = values;
        for (String key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }
}
