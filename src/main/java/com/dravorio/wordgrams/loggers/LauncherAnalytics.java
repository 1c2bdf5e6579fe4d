/*
 * Turns an event name plus optional parameters into a string map and passes it to the
 * consent-aware analytics handler. The two shorter overloads both end in the map overload.
 */
package com.dravorio.wordgrams.loggers;

import com.tormerio.app.analytics.ConsentAnalyticsHandler;

import java.util.HashMap;
import java.util.Map;

public class LauncherAnalytics {

    public static void logEvent(String event) {
        logEvent(event, new HashMap<String, String>());

    }

    // strings holds alternating keys and values; a trailing unpaired key is ignored
    public static void logEvent(String event, String... strings) {
        HashMap<String, String> paramMap = new HashMap<>();
        if (strings != null) {
            int count = strings.length;
            int pos = 0;
            // With five strings, count drops to 4, so pairs (0,1) and (2,3) become entries and the
            // fifth string is dropped.
            if (count % 2 != 0) {
                count--;
            }
            while (pos < count) {
                String key = strings[pos++];
                String value = strings[pos++];
                // A key that repeats replaces the earlier value, so only the last pair for that
                // key is sent.
                paramMap.put(key, value);
            }
        }
        logEvent(event, paramMap);
    }

    public static void logEvent(String eventName, Map<String, String> eventInfo) {
        ConsentAnalyticsHandler.logEvent(eventName, eventInfo);
    }

}
