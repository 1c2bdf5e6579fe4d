package net.vallara.apevent;

import android.app.Application;
import android.util.Log;

/**
 * Entry of the APEvent library; it sends no events in this app and only logs what it is given.
 */
public class AcbAPEvent {

    public static void initialize(Application app) {
        Log.d("AcbAPEvent", "initialized");
    }

    public static void setCustomerUserId(String id) {
        // The id is only logged, never stored.
        Log.d("AcbAPEvent", "customer user id " + id);
    }

    public static void setGdprConsentGranted(boolean granted) {
        Log.d("AcbAPEvent", "GDPR consent granted " + granted);
    }
}
