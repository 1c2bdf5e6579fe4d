package net.vallara.trident.inner;

import android.app.Application;

/**
 * Lets Trident set itself up once per application.
 */
public class TridentInitGuard {
    /**
     * Only the last application is kept.
     */
    private static Application initializedApplication;

    /**
     * True the first time for an application, false afterwards.
     */
    public static synchronized boolean tryInitialize(Application application) {
        // Compared by identity, so a different Application instance gets true again. synchronized
        // gives one true among concurrent callers.
        if (initializedApplication == application) {
            return false;
        }
        initializedApplication = application;
        return true;
    }
}
