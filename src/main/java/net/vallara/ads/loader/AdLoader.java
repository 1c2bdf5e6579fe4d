/*
 * Adapts the core request flow to rewarded placements. loadAds makes an AdRequest whose instance
 * comes from RewardAdManager, passes on each batch keeping only its RewardedAd entries, and passes
 * the finish on unchanged.
 */
package net.vallara.ads.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.rewardad.RewardAdManager;
import net.vallara.ads.common.error.AdError;
import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdRequest;

/** Loads the rewarded ads of one placement. */
public class AdLoader {
    private final String placement;

    AdLoader(String placement) {
        this.placement = placement;
    }

    /**
     * The listener must not be null, because both callbacks call it directly. A placement that is
     * inactive or has no config ends at once in onAdFinished with NO_CONFIG.
     */
    public void loadAds(int count, final AdLoaderListener listener) {
        new AdRequest(placement) {
            @Override
            protected AdInstance getAd() {
                // Kept in the request's field, so repeated getAd calls on one request reuse the
                // same instance; a null result is looked up again.
                if (ad == null) {
                    ad = RewardAdManager.getInstance().getAd(context, placement);
                }
                return ad;
            }
        }.load(count, new AdRequest.Listener() {
            @Override
            public void onAdReceived(AdRequest request, List<AdEvent> resultAds) {
                List<RewardedAd> ads = new ArrayList<>();
                // Other ad types are dropped, so a batch can reach the listener empty; for
                // example, two non-rewarded events give an empty list.
                for (AdEvent event : resultAds) {
                    if (event instanceof RewardedAd) {
                        ads.add((RewardedAd) event);
                    }
                }
                listener.onAdReceived(AdLoader.this, ads);
            }

            @Override
            public void onAdFinished(AdRequest request, AdError error) {
                listener.onAdFinished(AdLoader.this, error);
            }
        });
    }

    public interface AdLoaderListener {
        void onAdReceived(AdLoader loader, List<RewardedAd> ads);

        void onAdFinished(AdLoader loader, AdError error);
    }
}
