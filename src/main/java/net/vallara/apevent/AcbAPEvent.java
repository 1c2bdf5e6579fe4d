package net.vallara.apevent;

import android.app.Application;
import android.util.Log;

/**
 * Entry of the APEvent library: keeps the application, the customer user id and the GDPR consent
 * it is given.
 */
public class AcbAPEvent {
    private static Application application;
    private static String customerUserId;
    private static boolean gdprConsentGranted;

    public static void initialize(Application app) {
        application = app;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d("AcbAPEvent", "customer user id " + id);
    }

    public static void setGdprConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
        Log.d("AcbAPEvent", "GDPR consent granted " + granted);
    }
}
