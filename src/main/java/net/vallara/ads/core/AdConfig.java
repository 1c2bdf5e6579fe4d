package net.vallara.ads.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AdUnitConfig;
import net.vallara.ads.base.ExpressAdConfig;

/**
 * A placement's config: {"ads": [entry, ...]}, the vendor entries tried in order. Each entry names
 * its "network" (which also names the adapter) and "placementIds".
 */
public class AdConfig {
    private final String position;
    private final Map<String, ?> config;

    /** moduleName ("interstitialad", "rewardad", "expressad") names the kind of ad; position the placement. */
    public AdConfig(String moduleName, String position, Map<String, ?> config) {
        this.position = position;
        this.config = config;
    }

    /** Null for a missing or empty config, which means the placement serves no ads. */
    public static AdConfig fromMap(String moduleName, String position, Map<String, ?> config) {
        return config == null || config.isEmpty() ? null : new AdConfig(moduleName, position, config);
    }

    public String getPosition() {
        return position;
    }

    /** One vendor config per entry, in order, each tagged with this placement. */
    public List<AdUnitConfig> buildAds() {
        List<AdUnitConfig> units = new ArrayList<>();
        Object ads = config.get("ads");
        // A missing or non-list "ads" gives no vendor configs. Non-map entries are skipped, and
        // the rest keep their order.
        if (ads instanceof List) {
            for (Object entry : (List<?>) ads) {
                if (entry instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, ?> map = (Map<String, ?>) entry;
                    // A missing "network" becomes the text "null", and a config is still built for
                    // it.
                    String network = String.valueOf(map.get("network"));
                    // Subclasses choose the spec and request per network by overriding
                    // createExpressAd and createRequest. The default spec has no size.
                    AdUnitConfig unit = createRequest(network, map, createExpressAd(network, map)).build();
                    // Each unit is tagged with this placement, so ads built from it report it.
                    unit.setPlacement(position);
                    units.add(unit);
                }
            }
        }
        return units;
    }

    protected Spec createExpressAd(String type, Map<String, ?> config) {
        return new Spec();
    }

    protected Request createRequest(String networkName, Map<String, ?> config, Spec spec) {
        return new Request(config, networkName, spec);
    }

    /** What a placement asks of its ads, such as a size. */
    public static class Spec {
    }

    /** Builds one entry's vendor config for the entry's network. */
    public static class Request {
        private final Map<String, ?> config;
        private final String networkName;
        private final Spec builtInSpec;

        protected Request(Map<String, ?> config, String networkName, Spec builtInSpec) {
            this.config = config;
            this.networkName = networkName;
            this.builtInSpec = builtInSpec;
        }

        /**
         * Package-private, so builds go through buildAds; subclasses shape the result through
         * buildAd.
         */
        AdUnitConfig build() {
            return buildAd(config, networkName, builtInSpec);
        }

        protected AdUnitConfig buildAd(Map<String, ?> config, String type, Spec builtInSpec) {
            // By default every unit is an ExpressAdConfig, sized only when the spec is an
            // ExpressAdSpec.
            return ExpressAdConfig.create(config, type, builtInSpec);
        }
    }
}
