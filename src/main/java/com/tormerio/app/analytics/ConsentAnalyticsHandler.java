package com.tormerio.app.analytics;

import com.tormerio.app.framework.GdprManager;
import com.tormerio.commons.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry for the app's analytics events: drops them while GDPR consent is declined and otherwise
 * hands them to AnalyticsRouter.
 */
public class ConsentAnalyticsHandler {

    public static void logEvent(String eventName) {
        // No parameters and no value are sent with the event.
        send(eventName, null, null);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        send(eventName, null, params);
    }

    /**
     * A Google Analytics style event: sent under the category's name with the screen, action and
     * label as parameters (those given) and value as the value to sum. The custom dimensions and
     * metrics are added to the parameters.
     */
    public static void logEvent(String screen, String category, String action, String label, Long value,
                                Map<String, String> customDimensions, Map<String, String> customMetrics) {
        Map<String, String> params = new HashMap<>();
        putIfSet(params, "screen", screen);
        putIfSet(params, "action", action);
        putIfSet(params, "label", label);
        if (customDimensions != null) {
            // Added after screen, action and label, so a dimension with the same key replaces
            // them; metrics in turn replace dimensions.
            params.putAll(customDimensions);
        }
        if (customMetrics != null) {
            params.putAll(customMetrics);
        }
        // e.g. value 3 is sent as 3.0; null sends no value.
        send(category, value == null ? null : value.doubleValue(), params);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        send(eventName, null, params);
    }

    /**
     * Same path as logEvent(eventName), so consent applies here too.
     */
    public static void logFacebookEvent(String eventName) {
        send(eventName, null, null);
    }

    /**
     * Only logs; sending depends on the stored state alone.
     */
    public static void onConsentAccepted() {
        Logger.log("HSGDPR", "analytics events are sent");
    }

    public static void onConsentDeclined() {
        Logger.log("HSGDPR", "analytics events are dropped from now on");
    }

    private static void send(String eventName, Double value, Map<String, String> params) {
        // Checked on every event, so a change of consent applies from the next one; UNKNOWN and
        // ACCEPTED both send.
        if (GdprManager.getState() == GdprManager.GdprState.DECLINED) {
            return;
        }
        AnalyticsRouter.getInstance().logEvent(eventName, value, params);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
