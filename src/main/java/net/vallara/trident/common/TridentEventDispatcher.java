package net.vallara.trident.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls Trident's content provider. Failures (no context, unknown provider) are logged and give
 * null; they never reach the caller.
 */
public class TridentEventDispatcher {

    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            // Only RuntimeExceptions are caught, for example a null context or an unknown
            // authority.
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (RuntimeException e) {
            TridentLogger.warn(method + " failed: " + e);
            return null;
        }
    }

    /**
     * Like callProvider, for calls whose answer is not needed.
     */
    public static void sendToProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        // The returned Bundle is dropped.
        callProvider(context, uri, method, arg, extras);
    }
}
