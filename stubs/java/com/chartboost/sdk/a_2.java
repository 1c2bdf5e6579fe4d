// Stand-in for Chartboost (obfuscated com.chartboost.sdk.a_2), rewarded video only. After
// startWithAppId, caching a location fills it after a post to the main looper; showing a cached
// location reports display after a post, then, after the video's length, complete, dismiss and close.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class a_2 {
    /** How long a stand-in video plays. */
    public static final long VIDEO_MILLIS = 15000;
    /** The reward a completed video reports (set per app on the Chartboost dashboard). */
    private static final int REWARD = 1;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> cached = new HashSet<>();
    private static String appId;
    private static b_2 delegate;
    private static Activity hostActivity;
    private static boolean autoCache = true;
    private static boolean dataCollectionRestricted;

    /** startWithAppId: a new session with nothing cached. */
    public static void a(Activity activity, String id, String signature) {
        // The signature is never checked here. Chartboost rejects a session whose app ID and
        // signature do not match.
        appId = id;
        hostActivity = activity;
        cached.clear();
    }

    /** onCreate */
    public static void a(Activity activity) {
        hostActivity = activity;
    }

    /** onStart */
    public static void b(Activity activity) {
    }

    /** onResume */
    public static void c(Activity activity) {
        hostActivity = activity;
    }

    /** onPause */
    public static void d(Activity activity) {
    }

    /** onStop */
    public static void e(Activity activity) {
    }

    /** onDestroy */
    public static void f(Activity activity) {
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    /** setDelegate */
    public static void a(b_2 chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /** setAutoCacheAds */
    public static void a(boolean enabled) {
        autoCache = enabled;
    }

    /** restrictDataCollection */
    public static void a(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    /** hasRewardedVideo */
    public static boolean a(String location) {
        return cached.contains(location);
    }

    /** cacheRewardedVideo; fails with SESSION_NOT_STARTED before startWithAppId. */
    public static void b(final String location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    delegate.c(location, com.chartboost.sdk.b.a_2.b_2.SESSION_NOT_STARTED);
                } else {
                    cached.add(location);
                    delegate.j(location);
                }
            }
        });
    }

    /** showRewardedVideo */
    public static void c(final String location) {
        if (!cached.contains(location) || hostActivity == null || !delegate.i(location)) {
            return;
        }
        cached.remove(location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // m (didClickRewardedVideo) is never called here, unlike Chartboost, which calls
                // it when the user taps the video.
                delegate.n(location);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delegate.a(location, REWARD);
                delegate.k(location);
                delegate.l(location);
                if (autoCache) {
                    b(location);
                }
            }
        }, VIDEO_MILLIS);
    }
}
