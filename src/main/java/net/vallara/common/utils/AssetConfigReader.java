package net.vallara.common.utils;

import android.content.res.AssetManager;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * Reads a plain JSON object from the app's assets into nested maps and lists (whole numbers
 * become Long, others Double).
 */
public class AssetConfigReader {

    /**
     * Returns null when the asset is missing or is not a JSON object.
     */
    public static Map<String, ?> readConfig(AssetManager assets, String assetName) {
        // The asset is read as UTF-8, and try-with-resources closes the reader.
        try (Reader reader = new InputStreamReader(assets.open(assetName), "UTF-8")) {
            // With LONG_OR_DOUBLE, 3 becomes Long 3 and 3.5 becomes Double 3.5. Gson's default
            // would turn both into Double.
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            // A missing asset, malformed JSON or a top-level array all give null.
            return null;
        }
    }
}
