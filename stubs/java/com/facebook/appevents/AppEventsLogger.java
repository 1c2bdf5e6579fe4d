/*
 * Stand-in for the Facebook SDK's app-events logger (com.facebook.appevents), the analytics
 * service the app reports to. Nothing is sent anywhere: each event is recorded with its value and
 * parameters, and printed, so a host or a test can read what would have been reported.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /** One reported event. valueToSum is null when the event carried no value. */
    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }
    }

    private static final List<LoggedEvent> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * Does nothing here, unlike the SDK, whose activateApp logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new LoggedEvent(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(new LoggedEvent(eventName, valueToSum, parameters));
    }

    private static void record(LoggedEvent event) {
        synchronized (events) {
            events.add(event);
        }
        System.out.println("AppEventsLogger: " + event.name + (event.valueToSum == null ? "" : " " + event.valueToSum)
                + " " + event.parameters);
    }

    /** The events reported so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (events) {
            events.clear();
        }
    }
}
