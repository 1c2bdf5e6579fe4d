/*
 * Serves autopilot's cross-process calls through ContentProvider.call; the other entry points
 * return null or 0. The parsed config is held in a field: CALL_REQUEST_REMOTE_CONFIG_DEFAULT
 * rereads it and broadcasts ACTION_CONFIG_FETCH_FINISHED to this app, and a variation lookup reads
 * it first if no such request has come yet. Event calls turn their extras into a JSON record and
 * insert it, gated by the stored consent flag. call is synchronized, so config reloads and event
 * inserts arriving on different threads run one at a time within a provider instance.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.vallara.autopilot.storage.EventDatabaseHelper;
import net.vallara.autopilot.util.AutopilotLog;
import net.vallara.autopilot.util.TraceLog;

/**
 * Autopilot's content provider (authority "<package>.autopilot"), answering the CALL_* methods:
 * variations come from the config named by ConfigStore (topics.<topic id>.<variation name>),
 * events are stored through EventDatabaseHelper unless GDPR consent was withheld, and the
 * customer user id and consent are kept in the preferences file PREFS_NAME. Every call answers a
 * Bundle.
 */
public class AutopilotProvider extends ContentProvider {
    /**
     * Package-private so AssistGate reads and writes the same preferences file.
     */
    static final String PREFS_NAME = "PREFS_AUTO_PILOT";
    private static final String ACTION_CONFIG_FETCH_FINISHED = "net.vallara.autopilot.CONFIG_FETCH_FINISHED";
    /**
     * A missing value counts as granted: call reads it with a default of true, so events are
     * stored until CALL_SET_GDPR stores false.
     */
    private static final String KEY_GDPR_GRANTED = "prefs_key_is_gdpr_consent_granted";

    private JsonObject config;
    private EventDatabaseHelper eventDatabase;

    public static Uri getAuthority(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot");
    }

    public static Uri getProviderUri(Context context) {
        return getAuthority(context);
    }

    public static Uri getActivityProviderUri(Context context) {
        // Adds the activity path segment; call receives no URI, so this path does not change how a
        // call is handled.
        return Uri.withAppendedPath(getAuthority(context), "activity");
    }

    @Override
    public boolean onCreate() {
        // Made once here; the event calls in call rely on it being set.
        eventDatabase = new EventDatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null method throws NullPointerException in the string switch.
        switch (method) {
            case "CALL_REQUEST_REMOTE_CONFIG_DEFAULT":
                // Replaces any config read earlier. If the asset cannot be read, ConfigReader
                // gives an empty object and later variation lookups find nothing.
                config = ConfigReader.read(getContext(), ConfigStore.configFileName);
                // setPackage limits the broadcast to receivers in this app.
                getContext().sendBroadcast(new Intent(ACTION_CONFIG_FETCH_FINISHED).setPackage(getContext().getPackageName()));
                break;
            case "CALL_GET_VARIATION_TO_TEST_NOW":
                JsonPrimitive variation = getVariation(extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME"));
                if (variation != null) {
                    // Booleans stay Boolean, while numbers and strings are both sent as text, so a
                    // JSON 3 arrives as the string 3. A missing variation leaves the Bundle empty,
                    // so the caller finds no entry under the method name.
                    result.putSerializable(method, variation.isBoolean() ? variation.getAsBoolean() : variation.getAsString());
                }
                break;
            case "CALL_LOG_TOPIC_EVENT":
            case "CALL_LOG_APP_EVENT":
            case "CALL_LOG_AD_CLICK":
                // The three log calls share one path; toEvent records the method name inside each
                // event, which keeps them apart.
                if (prefs.getBoolean(KEY_GDPR_GRANTED, true)) {
                    eventDatabase.insertEvent(toEvent(method, extras));
                }
                break;
            case "CALL_SET_CUSTOMER_USERID":
                // A missing extra stores null, which SharedPreferences treats as removing the key.
                prefs.edit().putString("customer_user_id", extras.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE")).apply();
                break;
            case "CALL_SET_GDPR":
                // A missing extra reads as false, which means consent withheld.
                prefs.edit().putBoolean(KEY_GDPR_GRANTED, extras.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE")).apply();
                break;
            case "CALL_SET_DEBUG_CONFIG":
                AutopilotLog.setEnabled(extras.getBoolean("EXTRA_KEY_ENABLE_LOG"));
                // Written straight into TraceLog's static field, so the setting lasts only for
                // this process.
                TraceLog.assertEnabled = extras.getBoolean("EXTRA_KEY_CRASH_IN_DEBUG");
                break;
            default:
                // CALL_ON_ACTIVITY_START/STOP and CALL_RTOT_INIT need nothing here.
                break;
        }
        return result;
    }

    /**
     * The value of topics.<topicId>.<variationName> in the config (read on first use), or null.
     */
    private JsonPrimitive getVariation(String topicId, String variationName) {
        // Reads the config for a variation asked for before any remote-config request; a later
        // request replaces it.
        if (config == null) {
            config = ConfigReader.read(getContext(), ConfigStore.configFileName);
        }
        JsonElement topics = config.get("topics");
        // Each level is checked to be an object, so a wrong shape, such as topics being an array,
        // gives null instead of throwing.
        JsonElement topic = topics != null && topics.isJsonObject() ? topics.getAsJsonObject().get(topicId) : null;
        JsonElement value = topic != null && topic.isJsonObject() ? topic.getAsJsonObject().get(variationName) : null;
        // Only primitives count; a variation that is an object, an array or JSON null gives null.
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }

    /**
     * The event as JSON: the method, the time and each extra under its key.
     */
    private static JsonObject toEvent(String method, Bundle extras) {
        JsonObject event = new JsonObject();
        event.addProperty("method", method);
        // The time the event is stored, in milliseconds since the epoch.
        event.addProperty("time", System.currentTimeMillis());
        // An extra named method or time overwrites the value set above, because addProperty
        // replaces an existing key.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Numbers keep their JSON number type. Anything else, booleans included, is stored as
            // its toString text, so true becomes the string true, and a null extra becomes JSON
            // null.
            if (value instanceof Number) {
                event.addProperty(key, (Number) value);
            } else {
                event.addProperty(key, value == null ? null : value.toString());
            }
        }
        return event;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
