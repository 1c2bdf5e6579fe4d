package net.vallara.ads.base;

import net.vallara.ads.common.utils.AcbError;

/**
 * An ad held by a vendor SDK; the vendor's events reach the listeners through the dispatch
 * methods. It serves both as an interstitial Ad and as a RewardedAd.
 */
public abstract class AcbVendorAd extends Ad implements RewardedAd {
    /** The vendors here report no reward amount: one reward per completed video. */
    private static final int REWARD_AMOUNT = 1;
    protected final AcbVendorConfig acbAdapterParams;
    private RewardedAdListener rewardedAdListener;

    public AcbVendorAd(AcbVendorConfig adapterParams) {
        super(adapterParams);
        acbAdapterParams = adapterParams;
    }

    @Override
    public void setRewardedAdListener(RewardedAdListener listener) {
        rewardedAdListener = listener;
    }

    @Override
    public void showAd() {
        // The RewardedAd entry point takes the same show path as the interstitial Ad.
        show();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Clears the rewarded listener too, so vendor events arriving after destroy reach neither
        // listener.
        rewardedAdListener = null;
    }

    /**
     * Both listener kinds hear each event, since one ad may be used as an Ad or as a RewardedAd.
     * Either may be unset.
     */
    protected void dispatchAdDisplayed() {
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
        if (rewardedAdListener != null) {
            rewardedAdListener.onAdDisplay();
        }
    }

    protected void dispatchAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        if (rewardedAdListener != null) {
            rewardedAdListener.onAdClicked();
        }
    }

    protected void dispatchAdClosed() {
        // Either listener may destroy the ad, which clears both.
        RewardedAdListener rewarded = rewardedAdListener;
        if (adListener != null) {
            adListener.onAdClosed();
        }
        if (rewarded != null) {
            rewarded.onAdClosed();
        }
    }

    /**
     * Only the rewarded listener hears rewards; Ad.AdListener has no reward callback.
     */
    protected void dispatchRewarded() {
        if (rewardedAdListener != null) {
            rewardedAdListener.onRewarded(REWARD_AMOUNT);
        }
    }

    /**
     * AcbError is an AdError, so the same error goes unchanged to both listeners.
     */
    protected void dispatchAdFailed(AcbError error) {
        if (adListener != null) {
            adListener.onAdDisplayFailed(error);
        }
        if (rewardedAdListener != null) {
            rewardedAdListener.onAdDisplayFailed(error);
        }
    }
}
