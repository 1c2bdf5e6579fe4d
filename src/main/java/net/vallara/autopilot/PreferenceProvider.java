/*
 * Writes one boolean preference through ContentProvider.call and does nothing else: any other
 * method name answers null, and query, getType, insert, delete and update return null or 0 without
 * touching data.
 */
package net.vallara.autopilot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Autopilot's preference provider (authority "<package>.net.vallara.autopilot.PreferenceProvider"),
 * so that any process of the app can write autopilot's preferences: METHOD_PUT_BOOLEAN stores
 * EXTRA_VALUE under EXTRA_KEY in the preferences file EXTRA_FILE_NAME.
 */
public class PreferenceProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up; the preferences file is opened on each call.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // An unknown method answers null, while a handled put answers an empty Bundle.
        if (!"METHOD_PUT_BOOLEAN".equals(method)) {
            return null;
        }
        // extras must not be null for this method. apply() writes to disk in the background, so
        // the returned Bundle does not mean the value has reached disk yet; readers in this
        // process see it at once.
        getContext().getSharedPreferences(extras.getString("EXTRA_FILE_NAME"), Context.MODE_PRIVATE).edit()
                .putBoolean(extras.getString("EXTRA_KEY"), extras.getBoolean("EXTRA_VALUE")).apply();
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
