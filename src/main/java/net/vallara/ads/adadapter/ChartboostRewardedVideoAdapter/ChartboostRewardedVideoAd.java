/*
 * Represents one Chartboost rewarded video to the framework. Show and release go to the shared
 * manager, keyed by the first placement id. The manager's display, click, close, reward and
 * failure events come back here and are re-dispatched through the base class. Show and release
 * also log, and the placement array must hold at least one id.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import net.vallara.ads.base.AcbVendorAd;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.common.utils.AcbError;
import net.vallara.ads.common.utils.Logger;

public class ChartboostRewardedVideoAd extends AcbVendorAd implements AcbVendorManager.AdListener {

    public ChartboostRewardedVideoAd(AcbVendorConfig adapterParams) {
        super(adapterParams);
    }

    @Override
    public void onShow() {
        Logger.info("AcbChartboostRewardedVideoAd", "showAd: " + acbAdapterParams.getPlacementIds()[0]);
        ChartboostRewardedVideoManager.getInstance().showAd(acbAdapterParams.getPlacementIds()[0], this);
    }

    @Override
    public void onRelease() {
        // Here the base release runs before the manager is told, and the log line comes between
        // the two steps.
        super.onRelease();
        Logger.info("AcbChartboostRewardedVideoAd", "on Ad released");
        ChartboostRewardedVideoManager.getInstance().releaseAd(acbAdapterParams.getPlacementIds()[0], this);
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
