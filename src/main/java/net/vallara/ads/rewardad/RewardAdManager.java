/*
 * Holds the provider for rewarded placements. On every lookup it reads a placement's config from
 * the remote config map under rewardAds and builds it with the type rewardad. Placements give no
 * instance until activatePlacements names them.
 */
package net.vallara.ads.rewardad;

import android.content.Context;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.core.AdConfig;
import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdProvider;

/** The rewarded placements, configured under "rewardAds". */
public class RewardAdManager {
    private static RewardAdManager instance;
    private final AdProvider provider = new AdProvider() {
        @Override
        protected AdConfig getConfig(String module) {
            return AdConfig.fromMap("rewardad", module, RemoteConfig.getMap("rewardAds", module));
        }
    };

    /**
     * Lazy and synchronized, so all callers share one manager and one set of active placements.
     */
    public static synchronized RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }
        return instance;
    }

    public void activatePlacements(String... placements) {
        provider.setActivePlacements(placements);
    }

    public AdInstance getAd(Context context, String placement) {
        return provider.getAd(context, placement);
    }
}
