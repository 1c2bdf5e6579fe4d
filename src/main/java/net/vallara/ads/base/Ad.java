/*
 * Full-screen ad base that records its load time at construction and checks expiry against the
 * config's expireSeconds on the elapsed-time clock; show and destroy delegate to the onShow and
 * onRelease hooks.
 */
package net.vallara.ads.base;

import android.os.SystemClock;

import net.vallara.ads.common.error.AdError;

/** A full-screen ad: shown once, then destroyed. */
public abstract class Ad extends AdEvent {
    protected AdListener adListener;
    private final long loadedAt = SystemClock.elapsedRealtime();

    protected Ad(AcbVendorConfig config) {
        super(config);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** True once the config's expiry time has passed since the ad loaded. */
    public boolean isExpired() {
        int expireSeconds = getConfig().getExpireSeconds();
        // Example: expireSeconds 3600 expires once 3,600,000 ms have passed; 0 or a negative value
        // never expires. The 1000L keeps the multiplication in long.
        return expireSeconds > 0 && SystemClock.elapsedRealtime() - loadedAt >= expireSeconds * 1000L;
    }

    public void show() {
        onShow();
    }

    public void destroy() {
        onRelease();
    }

    protected abstract void onShow();

    protected void onRelease() {
        adListener = null;
    }

    public interface AdListener {
        void onAdDisplayed();

        void onAdDisplayFailed(AdError error);

        void onAdClicked();

        void onAdClosed();
    }
}
