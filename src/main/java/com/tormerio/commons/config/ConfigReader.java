package com.tormerio.commons.config;

/**
 * Reads the same config store as ConfigManager.
 */
public class ConfigReader {

    /**
     * Same rules: non-numbers give defaultValue, decimals are truncated.
     */
    public static int getInteger(int defaultValue, String... path) {
        return ConfigManager.getInt(defaultValue, path);
    }
}
