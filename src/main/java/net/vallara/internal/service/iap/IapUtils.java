/*
 * Shared helpers for the in-app purchase code: one background looper for off-main work, plus
 * conversion of billing response bundles into integer codes and of those codes into short error
 * names.
 */
package net.vallara.internal.service.iap;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

public final class IapUtils {

    private static HandlerThread workerThread;
    /**
     * Creates and starts the worker thread on the first call and reuses it afterwards, so all work
     * posted to this looper runs on that one thread.
     */
    static Looper getWorkerLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread("IAPWorker");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    static String getSkuType(boolean subscription) {
        return subscription ? "subs" : "inapp";
    }

    static int getResponseCode(Bundle bundle) {
        if (bundle != null) {
            Object code = bundle.get("RESPONSE_CODE");
            // A bundle without a code counts as success (0). A null bundle, or a code that is
            // neither Integer nor Long, falls through to 6, which getResponseMessage names
            // fatal_error.
            if (code == null) {
                return 0;
            } else if (code instanceof Integer){
                return (Integer) code;
            } else if (code instanceof Long){
                // Long values are narrowed to int, which keeps only the low 32 bits.
                return (int) ((long) (Long) code);
            }
        }
        return 6;
    }

    /**
     * Codes 0 to 8 have fixed names; any other code, including negatives, gives unknown_error.
     */
    static String getResponseMessage(int code) {
        switch (code) {
            case 0:
                return "ok";
            case 1:
                return "cancelled";
            case 2:
                return "network_connection_broken";
            case 3:
                return "service_unavailable";
            case 4:
                return "item_unavailable";
            case 5:
                return "developer_error";
            case 6:
                return "fatal_error";
            case 7:
                return "item_already_owned";
            case 8:
                return "item_not_owned";
            default:
                return "unknown_error";
        }
    }

}
