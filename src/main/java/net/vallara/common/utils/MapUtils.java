package net.vallara.common.utils;

import java.util.Map;

/**
 * Lookups in nested maps, such as a parsed JSON config.
 */
public class MapUtils {

    /**
     * Walks the nested maps along path. Returns null for a null map or a missing step.
     */
    public static Object getValue(Map<String, ?> map, String... path) {
        // An empty path returns the map itself, which is null when the map is null.
        Object value = map;
        for (String key : path) {
            // A non-map midway, such as a string, ends the walk with null.
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * The value at path as text (strings, numbers and booleans), else null.
     */
    public static String getString(Map<String, ?> map, String... path) {
        Object value = getValue(map, path);
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            // Long 3 gives "3", Double 2.5 gives "2.5" and true gives "true". Maps and lists give
            // null.
            return value.toString();
        }
        return null;
    }
}
