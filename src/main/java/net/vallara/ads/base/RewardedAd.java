/*
 * Contract of a rewarded video ad: show and destroy calls, plus one listener that hears reward,
 * click, close, display and display-failure events.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.error.AdError;

/** A rewarded video ad. */
public interface RewardedAd {
    void setRewardedAdListener(RewardedAdListener listener);

    void showAd();

    void destroy();

    interface RewardedAdListener {
        void onRewarded(int amount);

        void onAdClicked();

        void onAdClosed();

        void onAdDisplay();

        void onAdDisplayFailed(AdError error);
    }
}
