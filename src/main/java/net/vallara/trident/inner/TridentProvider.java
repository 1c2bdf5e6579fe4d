/*
 * Each request is handled by method name inside one synchronized call, so concurrent callers reach
 * the preferences one at a time. Unknown names are logged as warnings, and every call, known or
 * not, gets an empty Bundle back. The table operations query, insert, update, delete and getType
 * do nothing and return null or 0.
 */
package net.vallara.trident.inner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import net.vallara.trident.common.TridentLogger;

/**
 * Trident's content provider (authority "<package>.trident"). It keeps the customer user id and
 * the GDPR consent in the preferences file PREFS_NAME and logs ad events. Activity start/stop
 * need nothing here.
 */
public class TridentProvider extends ContentProvider {
    private static final String PREFS_NAME = "trident_prefs";

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".trident");
    }

    public static Uri getLifecycleUri(Context context) {
        // The same authority with a "lifecycle" path. call() receives no URI, so both URIs reach
        // the same handler.
        return Uri.parse("content://" + context.getPackageName() + ".trident/lifecycle");
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare, because the preferences are opened on each call.
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        // Opened on every call; Android caches the SharedPreferences instance for each file name.
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        switch (method) {
            case "CALL_ON_ACTIVITY_START":
            case "CALL_ON_ACTIVITY_STOP":
                break;
            case "CALL_SET_CUSTOMER_USERID":
                // apply updates memory at once and writes to disk later. A missing extra gives
                // null, which putString treats as removing the key.
                prefs.edit().putString("customer_user_id", extras.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE")).apply();
                break;
            case "CALL_SET_GDPR":
                // getBoolean returns false when the extra is absent, so a call without it records
                // consent as not granted.
                prefs.edit().putBoolean("gdpr_consent_granted", extras.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE")).apply();
                break;
            case "CALL_LOG_APP_EVENT":
                // The event name and both JSON strings are only logged, not stored; absent extras
                // print as "null".
                Log.i("Trident", "app event " + extras.getString("EXTRA_KEY_EVENT_NAME")
                        + " " + extras.getString("EXTRA_KEY_EXTRA_JSON") + " " + extras.getString("EXTRA_KEY_META_JSON"));
                break;
            default:
                TridentLogger.warn("unknown call " + method);
        }
        // Every caller gets the same empty Bundle, so the answer does not tell known methods from
        // unknown ones.
        return new Bundle();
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
