// Stand-in for AppLovin's AppLovinIncentivizedInterstitial (obfuscated com.applovin.adview.c_2):
// the rewarded video of one zone. A preload fills the zone after a post to the main looper; a
// show reports displayed and playback began at once, then, after the video's length, playback
// ended (fully watched) and hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.c.a_2;
import com.applovin.c.b_2;
import com.applovin.c.d;
import com.applovin.c.j;
import com.applovin.c.o;

public class c_2 {
    /** How long a stand-in video plays. */
    public static final long VIDEO_MILLIS = 15000;
    private static c_2 showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final o sdk;
    private a_2 loadedAd;
    private a_2 shownAd;
    private b_2 clickListener;

    private c_2(o sdk) {
        this.sdk = sdk;
    }

    /** create */
    public static c_2 a(String zoneId, o sdk) {
        // zoneId is ignored here. AppLovin loads the ad for that zone.
        return new c_2(sdk);
    }

    /** isAdReadyToDisplay */
    public boolean a() {
        return loadedAd != null;
    }

    /** preload; fails with -22 (SDK_DISABLED) before the SDK is initialised. */
    public void a(final d listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sdk.isInitialized()) {
                    listener.a(-22);
                    return;
                }
                loadedAd = new a_2();
                listener.a(loadedAd);
            }
        });
    }

    /** show */
    public void a(Context context, Object rewardListener, final j playbackListener,
                  final com.applovin.c.c_2 displayListener, b_2 clickListener) {
        // rewardListener gets no call here, unlike AppLovin, which reports reward validation
        // through it.
        final a_2 ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        shownAd = ad;
        this.clickListener = clickListener;
        showing = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayListener.b(ad);
                playbackListener.c(ad);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackListener.a(ad, 100, true);
                if (showing == c_2.this) {
                    showing = null;
                }
                displayListener.a_(ad);
            }
        }, VIDEO_MILLIS);
    }

    /** The user taps the video on screen, if any. */
    public static void clickShowingAd() {
        if (showing != null && showing.clickListener != null) {
            showing.clickListener.a(showing.shownAd);
        }
    }
}
