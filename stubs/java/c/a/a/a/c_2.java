/*
 * Stand-in for the crash-reporting SDK's bootstrap (obfuscated c.a.a.a.c_2, kept as the app calls
 * it): a(context, kit) starts the reporter, com.crash.reporting.CrashReporter, for the app.
 */
package c.a.a.a;

import android.content.Context;

import com.crash.reporting.CrashReporter;

public final class c_2 {

    private c_2() {
    }

    public static void a(Context context, com.b.a.a_2 kit) {
        CrashReporter.start(context);
    }
}
