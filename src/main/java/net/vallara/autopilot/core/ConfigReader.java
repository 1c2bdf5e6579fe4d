package net.vallara.autopilot.core;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;

import net.vallara.autopilot.util.AutopilotLog;

/**
 * Reads the autopilot config, a JSON object asset.
 */
public class ConfigReader {

    /**
     * Never null: a missing or unreadable asset gives an empty object.
     */
    public static JsonObject read(Context context, String fileName) {
        // The asset is read as UTF-8.
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            // A top level that is not an object throws; the catch turns that into an empty object.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            AutopilotLog.logError("ConfigReader", "cannot read " + fileName + ": " + e);
            return new JsonObject();
        }
    }
}
