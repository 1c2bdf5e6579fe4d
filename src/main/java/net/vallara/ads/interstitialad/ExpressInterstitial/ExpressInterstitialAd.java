package net.vallara.ads.interstitialad.ExpressInterstitial;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.BaseAdView;

/** An express ad view served as an interstitial; no interstitial activity ships to show it. */
public class ExpressInterstitialAd extends Ad {
    private final BaseAdView view;

    public ExpressInterstitialAd(String placement, BaseAdView view) {
        // The ad's config is the view's own config.
        super(view.getConfig());
        this.view = view;
    }

    public BaseAdView getView() {
        return view;
    }

    @Override
    protected void onShow() {
    }
}
