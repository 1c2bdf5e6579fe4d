/*
 * Public request handle for one interstitial placement. loadAd adapts an interstitial-specific
 * listener to the generic AdRequest listener and starts loading, and getAd lazily obtains the
 * backing AdInstance from the singleton manager. Callers outside the package create instances
 * through InterstitialAdManager.newInterstitialAd, since the constructor is package-private.
 */
package net.vallara.ads.interstitialad;

import java.util.List;

import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdRequest;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.Ad;
import net.vallara.ads.common.error.AdError;

public class InterstitialAd extends AdRequest {


    InterstitialAd(String placement) {
        super(placement);
    }

    public interface InterstitialAdListener {
        void onAdReceived(InterstitialAd ad, List<Ad> resultAds);

        void onAdFinished(InterstitialAd ad, AdError error);
    }

    /**
     * Wraps the caller's listener so it sees InterstitialAd and Ad lists instead of AdRequest
     * and AdEvent; a null listener is passed on as null.
     */
    public void loadAd(int adCount, final InterstitialAdListener listener) {
        Listener requestListener = null;
        if (listener != null) {
            requestListener = new Listener() {

                @Override
                public void onAdReceived(AdRequest request, List<AdEvent> resultAds) {
                    // Events pass through convertAds, which drops unsupported types and sizes, so
                    // the list given to the caller can be shorter than the events received, or
                    // empty.
                    listener.onAdReceived((InterstitialAd) request, InterstitialAdManager.convertAds(resultAds));
                }


                @Override
                public void onAdFinished(AdRequest request, AdError error) {
                    listener.onAdFinished((InterstitialAd) request, error);
                }
            };
        }

        load(adCount, requestListener);
    }


    @Override
    protected AdInstance getAd() {
        // Cached in the inherited ad field, so repeated calls reuse one AdInstance; context and
        // placement come from AdRequest.
        if (ad == null) {
            ad = InterstitialAdManager.getInstance().getAd(context, placement);
        }
        return ad;
    }
}
