/*
 * Specializes the shared ad configuration for express interstitials, so that each express ad spec
 * it builds is fixed at 320 by 480 and each network request builds its ad unit through
 * ExpressAdConfig. The base AdConfig calls the two overridden factory methods, while create
 * refuses null or empty configuration maps.
 */
package net.vallara.ads.interstitialad;

import java.util.Map;

import net.vallara.ads.core.AdConfig;
import net.vallara.ads.base.AdUnitConfig;
import net.vallara.ads.base.ExpressAdConfig;
import net.vallara.ads.expressad.ExpressAdSpec;

public class ExpressInterstitialConfig extends AdConfig {
    /**
     * Keep in step with the 320x480 check in InterstitialAdManager.convertAds, which drops
     * BaseAdView results of any other size.
     */
    private final int width = 320;
    private final int height = 480;

    protected ExpressInterstitialConfig(String moduleName, String position,
                                        Map<String, ?> config) {
        super(moduleName, position, config);
    }

    public static ExpressInterstitialConfig create(String module, String position,
                                                   Map<String, ?> config) {
        // A null or empty map yields null instead of an instance; InterstitialAdProvider treats
        // null as no config, neither caching it nor keeping a stale entry.
        if (config == null || config.size() == 0) {
            return null;
        }

        return new ExpressInterstitialConfig(module, position, config);

    }

    @Override
    protected Spec createExpressAd(String type, Map<String, ?> config) {
        return new ExpressAdSpec.SizedSpec(type, config, width, height);
    }

    @Override
    protected Request createRequest(String networkName, Map<String, ?> config, Spec spec) {
        return new ExpressInterstitialRequest(config, networkName, spec);
    }

    /**
     * A non-static inner class, so each request holds a reference to the config that created it.
     */
    public class ExpressInterstitialRequest extends Request {

        protected ExpressInterstitialRequest(Map<String, ?> config, String networkName,
                                             Spec builtInSpec) {
            super(config, networkName, builtInSpec);
        }

        @Override
        protected AdUnitConfig buildAd(Map<String, ?> config, String type, Spec builtInSpec) {
            return ExpressAdConfig.create(config, type, builtInSpec);
        }

    }
}
