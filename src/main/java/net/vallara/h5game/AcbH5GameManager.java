package net.vallara.h5game;

import android.app.Application;
import android.util.Log;

/**
 * Entry of the H5 game library: keeps the application and the GDPR consent it is given.
 */
public class AcbH5GameManager {
    private static Application application;
    private static boolean gdprConsentGranted;

    public static void initialize(Application app) {
        application = app;
    }

    public static void setGDPRConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
        Log.d("AcbH5GameManager", "GDPR consent granted " + granted);
    }
}
