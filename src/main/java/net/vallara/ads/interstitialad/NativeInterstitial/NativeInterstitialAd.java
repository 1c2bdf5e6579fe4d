package net.vallara.ads.interstitialad.NativeInterstitial;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.NativeAd;

/** A native ad served as an interstitial; no interstitial activity ships to show it. */
public class NativeInterstitialAd extends Ad {

    public NativeInterstitialAd(String placement, NativeAd nativeAd) {
        // Only the native ad's config is kept; placement and ad are not stored.
        super(nativeAd.getConfig());
    }

    @Override
    protected void onShow() {
    }
}
