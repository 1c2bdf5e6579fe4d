package net.vallara.ads.interstitialad.NativeInterstitial;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.base.NativeAd;

/** A native ad served as an interstitial. No interstitial activity ships, so show fails. */
public class NativeInterstitialAd extends Ad {

    public NativeInterstitialAd(String placement, NativeAd nativeAd) {
        super(nativeAd.getConfig());
    }

    @Override
    protected void onShow() {
        if (adListener != null) {
            adListener.onAdDisplayFailed(ErrorFactory.create(ErrorFactory.DISPLAY_UNSUPPORTED));
        }
    }
}
