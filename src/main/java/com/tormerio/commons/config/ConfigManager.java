package com.tormerio.commons.config;

import java.util.List;
import java.util.Map;

import net.vallara.common.utils.ApplicationHelper;

/**
 * Typed reads from the app's JSON config by key path, e.g. getList("Application", "jsExceptionFilter").
 * A missing key or a value of another type gives null, false or the given default.
 */
public class ConfigManager {

    public static List<?> getList(String... path) {
        Object value = ApplicationHelper.getConfigValue(path);
        // e.g. a JSON object at the path gives null here.
        return value instanceof List ? (List<?>) value : null;
    }

    public static Map<?, ?> getMap(String... path) {
        Object value = ApplicationHelper.getConfigValue(path);
        return value instanceof Map ? (Map<?, ?>) value : null;
    }

    public static String getString(String... path) {
        Object value = ApplicationHelper.getConfigValue(path);
        return value instanceof String ? (String) value : null;
    }

    public static int getInt(int defaultValue, String... path) {
        Object value = ApplicationHelper.getConfigValue(path);
        // Any number type is accepted and truncated, e.g. 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static boolean getBoolean(String... path) {
        // Only a stored Boolean true counts; the string "true" gives false.
        return Boolean.TRUE.equals(ApplicationHelper.getConfigValue(path));
    }
}
