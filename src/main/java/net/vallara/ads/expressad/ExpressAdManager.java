/*
 * Holds the provider for express placements. On every lookup it reads a placement's config from
 * the remote config map under expressAds and builds it with the type expressad. A placement gives
 * no instance until activatePlacements has named it.
 */
package net.vallara.ads.expressad;

import android.content.Context;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.core.AdConfig;
import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdProvider;

/** The express (banner) placements, configured under "expressAds". */
public class ExpressAdManager {
    private static ExpressAdManager instance;
    private final AdProvider provider = new AdProvider() {
        @Override
        protected AdConfig getConfig(String module) {
            return AdConfig.fromMap("expressad", module, RemoteConfig.getMap("expressAds", module));
        }
    };

    /**
     * Lazy and synchronized, so all callers share one manager and one set of active placements.
     */
    public static synchronized ExpressAdManager getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager();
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
