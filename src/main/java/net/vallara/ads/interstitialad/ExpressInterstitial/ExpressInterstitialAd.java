package net.vallara.ads.interstitialad.ExpressInterstitial;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.BaseAdView;
import net.vallara.ads.base.ErrorFactory;

/** An express ad view served as an interstitial. No interstitial activity ships, so show fails. */
public class ExpressInterstitialAd extends Ad {
    private final BaseAdView view;

    public ExpressInterstitialAd(String placement, BaseAdView view) {
        super(view.getConfig());
        this.view = view;
    }

    public BaseAdView getView() {
        return view;
    }

    @Override
    protected void onShow() {
        if (adListener != null) {
            adListener.onAdDisplayFailed(ErrorFactory.create(ErrorFactory.DISPLAY_UNSUPPORTED));
        }
    }
}
