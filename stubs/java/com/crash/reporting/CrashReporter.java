/*
 * Stand-in for the crash-reporting SDK's reporter (com.crash.reporting.CrashReporter). Nothing is
 * sent anywhere: once the SDK has been started (c.a.a.a.c_2.a at application start), each logged
 * exception is recorded and printed, so a host or a test can read what would have been reported.
 * Before that, reports are dropped with a warning.
 */
package com.crash.reporting;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final List<Throwable> reports = new ArrayList<>();
    private static volatile Context context;

    private CrashReporter() {
    }

    /** Called by the SDK bootstrap. */
    public static void start(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Readies a report; warns when the SDK was never started. */
    public static void prepare() {
        if (context == null) {
            Log.w(TAG, "crash reporting is not started");
        }
    }

    public static void logException(Throwable throwable) {
        if (context == null) {
            Log.w(TAG, "dropped, crash reporting is not started: " + throwable);
            return;
        }
        synchronized (reports) {
            reports.add(throwable);
        }
        System.out.println("CrashReporter: " + throwable);
    }

    /** The exceptions reported so far, oldest first. */
    public static List<Throwable> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void clearReports() {
        synchronized (reports) {
            reports.clear();
        }
    }
}
