/*
 * Lazily loads a nested configuration map from the app's assets once per process and reads
 * individual string settings from it. Each getter forces the load through loadConfig, then walks a
 * three-level path (library section, component, key) with MapUtils.getString. The map is shared
 * static state guarded by double-checked locking.
 */
package com.tormerio.commons.util;

import com.tormerio.app.framework.HSApplication;

import java.util.Map;

import net.vallara.common.utils.AssetConfigReader;
import net.vallara.common.utils.MapUtils;

public class RemoteConfigKeys {
    /**
     * Volatile, so a thread that sees a non-null value outside the lock also sees the fully built
     * map.
     */
    private static volatile Map<String, ?> configMap;

    /**
     * If readConfig returns null, the field stays null and the next call repeats the read.
     */
    private static Map<String, ?> loadConfig() {
        if (configMap == null) {
            synchronized (RemoteConfigKeys.class) {
                if (configMap == null) {
                    long startTime = System.currentTimeMillis();
                    configMap = AssetConfigReader.readConfig(HSApplication.getContext().getAssets(), "9d4b749d32898add");

                    // Logs only the elapsed read time in milliseconds; the empty-string prefix
                    // turns the long into a String message.
                    Logger.debug("LibStorageUtils", "" + (System.currentTimeMillis() - startTime));
                }
            }
        }
        return configMap;
    }

    public static String getSigKeyName() {
        // Prefixes the looked-up value, so a stored value of "abc" yields "remoteconfig_abc".
        return "remoteconfig_" + MapUtils.getString(loadConfig() , "libCommons", "RemoteConfig", "PlistServerSigKey");
    }

    public static String getHashKey() {
        return MapUtils.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerHashKey");
    }

    public static String getEncryptionKey() {
        return MapUtils.getString(loadConfig() , "libCommons", "RemoteConfig", "PlistServerEncryptionKey");
    }

    public static String getEncryptionKeyVersion() {
        return MapUtils.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerEncryptionKeyVersion");
    }

    public static String getLocaleServerUrl() {
        return MapUtils.getString(loadConfig(), "libCommons", "IPLocaleManager", "IPLocaleServerURL");
    }

    public static String getLocaleKey() {
        return MapUtils.getString(loadConfig() , "libCommons", "IPLocaleManager", "IPLocaleKey");
    }
}
