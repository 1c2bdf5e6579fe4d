/*
 * Turns a JSON object into its text form; a null object gives the string null.
 */
package net.vallara.autopilot.core;

import com.google.gson.JsonObject;

public class JsonUtils {

    public static String stringify(JsonObject object) {
        return String.valueOf(object);
    }
}
