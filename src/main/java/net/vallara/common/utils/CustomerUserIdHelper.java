package net.vallara.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.framework.HSApplication;

/**
 * The customer user id handed to the event libraries: the per-install id that HSApplication
 * keeps (its installation UUID).
 */
public class CustomerUserIdHelper {

    /**
     * Answers later, on the main thread.
     */
    public static void getAsync(final HSApplication.CustomerUserIdCallback callback) {
        // Always posted, even from the main thread, so the callback never runs inside getAsync
        // itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCustomerUserIdReady(get());
            }
        });
    }

    public static String get() {
        // Read from HSApplication on every call.
        return HSApplication.getInstallationUUID();
    }
}
