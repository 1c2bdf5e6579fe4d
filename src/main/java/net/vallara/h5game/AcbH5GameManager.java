package net.vallara.h5game;

import android.app.Application;
import android.util.Log;

/**
 * Entry of the H5 game library; this app has no H5 games, so it only logs what it is given.
 */
public class AcbH5GameManager {

    public static void initialize(Application app) {
        // The application is not kept. The call is only logged.
        Log.d("AcbH5GameManager", "initialized");
    }

    public static void setGDPRConsentGranted(boolean granted) {
        // The flag is only logged, not stored.
        Log.d("AcbH5GameManager", "GDPR consent granted " + granted);
    }
}
