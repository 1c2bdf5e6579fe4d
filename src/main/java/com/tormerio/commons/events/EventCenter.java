package com.tormerio.commons.events;

import com.tormerio.commons.util.Logger;

/**
 * Named app-wide events. Nothing observes them in this app, so a post is only logged.
 */
public class EventCenter {

    public static void post(String name) {
        // Only logs the name; nothing is delivered.
        Logger.d("EventCenter post " + name);
    }
}
