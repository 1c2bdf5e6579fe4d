/*
 * Represents one AppLovin rewarded video to the ad framework. Show and release are forwarded to
 * the shared manager, keyed by the first placement id. The manager's display, click, close, reward
 * and failure callbacks come back here and are re-dispatched through the base class. The placement
 * array must hold at least one id.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import net.vallara.ads.base.AcbVendorAd;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.common.utils.AcbError;

public class ApplovinRewardedVideoAd extends AcbVendorAd implements AcbVendorManager.AdListener {

    public ApplovinRewardedVideoAd(AcbVendorConfig adapterParams) {
        super(adapterParams);
    }

    @Override
    public void onShow() {
        ApplovinRewardedVideoManager.getInstance().showAd(acbAdapterParams.getPlacementIds()[0], this);
    }

    @Override
    protected void onRelease() {
        // The manager is told about the release before the base class runs its own release.
        ApplovinRewardedVideoManager.getInstance().releaseAd(acbAdapterParams.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public void onAdDisplayed() {
        dispatchAdDisplayed();
    }

    @Override
    public void onAdClicked() {
        dispatchAdClicked();
    }

    @Override
    public void onAdClosed() {
        dispatchAdClosed();
    }

    @Override
    public void onRewarded() {
        dispatchRewarded();
    }

    @Override
    public void onAdFailed(AcbError error) {
        dispatchAdFailed(error);
    }
}
