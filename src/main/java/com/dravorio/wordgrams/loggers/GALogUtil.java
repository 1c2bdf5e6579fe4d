/*
 * Tags analytics events with one of two fixed screen names before handing them to the
 * consent-aware analytics handler. Game-scene events and lock-screen events take the same four
 * fields.
 */
package com.dravorio.wordgrams.loggers;

import com.tormerio.app.analytics.ConsentAnalyticsHandler;

public class GALogUtil {
    private static final String SCREEN_GAME = "SolitaireGameScene";
    private static final String SCREEN_LOCKER = "Lockscreen";

    public static void logGameEvent(String category, String action, String label, Long value) {
        ConsentAnalyticsHandler.logEvent(SCREEN_GAME, category, action, label, value, null, null);
    }

    public static void logLockerEvent(String category, String action, String label, Long value) {
        ConsentAnalyticsHandler.logEvent(SCREEN_LOCKER, category, action, label, value, null, null);
    }


}
