/*
 * Caches one ExpressInterstitialConfig per placement, built on first request from the
 * "interstitialAds" remote-config map, and hands it to the base AdProvider to create ad instances.
 * reloadConfigs rebuilds every cached entry after a remote change, evicts placements whose config
 * is gone, and then notifies the base class. Preloading is enabled per placement by its preload
 * strategy value.
 */
package net.vallara.ads.interstitialad;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.vallara.ads.core.AdConfig;
import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdProvider;
import net.vallara.ads.base.config.RemoteConfig;

public class InterstitialAdProvider extends AdProvider {
    private HashMap<String, ExpressInterstitialConfig> configs;

    public InterstitialAdProvider() {
        configs = new HashMap<String, ExpressInterstitialConfig>();
    }


    protected AdInstance createAd(Context context, String module) {
        return createAd(context, getConfig(module));
    }

    /**
     * Only placements already cached are rebuilt; new ones wait for getConfig. Putting to an
     * existing key during iteration is not a structural change, while eviction must go through
     * iterator.remove to avoid ConcurrentModificationException.
     */
    protected synchronized void reloadConfigs() {
        Iterator<Map.Entry<String, ExpressInterstitialConfig>> iterator = configs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ExpressInterstitialConfig> curEntry = iterator.next();
            String module = curEntry.getKey();
            ExpressInterstitialConfig config = ExpressInterstitialConfig.create(
                    "interstitialad", module,
                    RemoteConfig.getMap("interstitialAds", module));

            if (config != null) {
                configs.put(module, config);
            } else {
                iterator.remove();
            }
        }
        notifyConfigsChanged();
    }

    @Override
    protected boolean isPreloadEnabled(String module) {
        // Only "session" or "app", in any case, enable preload; a missing value defaults to "" and
        // disables it.
        String strategy = RemoteConfig.getString("", "interstitialAds", module, "preload", "strategy");
        return "session".equalsIgnoreCase(strategy) || "app".equalsIgnoreCase(strategy);
    }


    @Override
    protected synchronized AdConfig getConfig(String module) {
        // A null module returns null. A missing or empty remote map also returns null and is not
        // cached, so later calls retry the remote lookup.
        if (module == null) {
            return null;
        }

        ExpressInterstitialConfig config = configs.get(module);
        if (config != null) {
            return config;
        }

        config = ExpressInterstitialConfig.create("interstitialad", module,
                RemoteConfig.getMap("interstitialAds", module));
        if (config != null) {
            configs.put(module, config);
        }
        return config;

    }

}
