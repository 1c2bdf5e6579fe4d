/*
 * Sends app events to Facebook's AppEventsLogger. initialize activates the app and creates the
 * logger. logEvent copies the string parameters into a Bundle and logs the event with or without a
 * value to sum. Both methods lock the instance, so logging never overlaps with creating the
 * logger.
 */
package com.tormerio.app.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tormerio.app.framework.HSApplication;

import java.util.Map;

/**
 * Forwards analytics events to the Facebook app-events logger.
 */
public class AnalyticsRouter {
    private static final AnalyticsRouter instance = new AnalyticsRouter();

    private AppEventsLogger logger;

    public static AnalyticsRouter getInstance() {
        return instance;
    }

    public synchronized void initialize() {
        AppEventsLogger.activateApp(HSApplication.getContext());
        logger = AppEventsLogger.newLogger(HSApplication.getContext());
    }

    /**
     * valueToSum may be null; params may be null or empty.
     */
    synchronized void logEvent(String eventName, Double valueToSum, Map<String, String> params) {
        // With null params the event is logged with an empty bundle.
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        if (valueToSum != null) {
            logger.logEvent(eventName, valueToSum, bundle);
        } else {
            logger.logEvent(eventName, bundle);
        }
    }
}
