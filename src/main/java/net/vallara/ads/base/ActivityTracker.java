/*
 * Keeps a weak reference to the activity most recently created or resumed, updated by lifecycle
 * callbacks that init registers on the application. getTopActivity returns null before init, after
 * the tracked activity is destroyed, or once it has been garbage collected.
 */
package net.vallara.ads.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Tracks the activity most recently created or resumed, for SDKs that start from an activity. */
public final class ActivityTracker {
    /**
     * Weak so the tracker never keeps a finished activity alive; it starts empty, so
     * getTopActivity returns null until a callback fires.
     */
    private static WeakReference<Activity> top = new WeakReference<>(null);

    private ActivityTracker() {
    }

    /**
     * Each call registers one more set of callbacks on the application.
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the tracked one; if another activity
                // was created or resumed since, its reference stays.
                if (top.get() == activity) {
                    top = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Activity getTopActivity() {
        return top.get();
    }
}
