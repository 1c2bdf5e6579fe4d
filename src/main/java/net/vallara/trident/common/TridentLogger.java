/*
 * Sends warnings to the Android log under the fixed tag "Trident".
 */
package net.vallara.trident.common;

import android.util.Log;

public class TridentLogger {

    public static void warn(String msg) {
        Log.w("Trident", msg);
    }
}
