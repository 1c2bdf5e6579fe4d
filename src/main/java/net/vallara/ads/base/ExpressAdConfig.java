/*
 * Vendor config that adds a width, a height and call-to-action bubble settings to an ad entry. The
 * size comes from the placement's spec when it is an ExpressAdSpec, otherwise 0x0. The bubble
 * settings are read from the entry's optional bubble map, with a default for each key that is
 * missing or of the wrong type. A second factory builds a config from one placement id and a size.
 */
package net.vallara.ads.base;

import java.util.Collections;
import java.util.Map;

import net.vallara.ads.core.AdConfig;
import net.vallara.ads.expressad.ExpressAdSpec;

/** A vendor config with the ad's size, taken from an express spec when there is one. */
public class ExpressAdConfig extends AdUnitConfig {
    private final int width;
    private final int height;
    private final BubbleConfig bubbleConfig;

    private ExpressAdConfig(String networkName, Map<String, ?> config, int width, int height) {
        super(networkName, config);
        this.width = width;
        this.height = height;
        Object bubble = config.get("bubble");
        // A missing or non-map bubble value gives every default: disabled, no bubble, one play and
        // zero interval.
        bubbleConfig = new BubbleConfig(bubble instanceof Map ? (Map<?, ?>) bubble : Collections.emptyMap());
    }

    /** type is the network name of the entry. */
    public static ExpressAdConfig create(Map<String, ?> config, String type, AdConfig.Spec builtInSpec) {
        if (builtInSpec instanceof ExpressAdSpec) {
            ExpressAdSpec spec = (ExpressAdSpec) builtInSpec;
            return new ExpressAdConfig(type, config, spec.getWidth(), spec.getHeight());
        }
        // Any other spec, including null, gives 0x0, which BaseAdView reports as no requested
        // size.
        return new ExpressAdConfig(type, config, 0, 0);
    }

    public static ExpressAdConfig create(String placementId, int width, int height) {
        // The network name is empty and placementIds is the only key, so the theme id is empty and
        // audio stays enabled.
        return new ExpressAdConfig("", Collections.singletonMap("placementIds",
                Collections.singletonList(placementId)), width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BubbleConfig getBubbleConfig() {
        return bubbleConfig;
    }

    /**
     * The call-to-action bubble animation, from the entry's optional "bubble" map: "enabled",
     * "needBubble", "playCount" (negative repeats forever) and "interval" in milliseconds.
     */
    public static class BubbleConfig {
        private final boolean enabled;
        private final boolean needBubble;
        private final int playCount;
        private final long interval;

        BubbleConfig(Map<?, ?> config) {
            enabled = Boolean.TRUE.equals(config.get("enabled"));
            needBubble = Boolean.TRUE.equals(config.get("needBubble"));
            // Any Number is truncated to int, so 2.7 gives 2 plays; a missing value or a
            // non-number gives 1.
            playCount = config.get("playCount") instanceof Number ? ((Number) config.get("playCount")).intValue() : 1;
            interval = config.get("interval") instanceof Number ? ((Number) config.get("interval")).longValue() : 0;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isNeedBubble() {
            return needBubble;
        }

        public int getPlayCount() {
            return playCount;
        }

        public long getInterval() {
            return interval;
        }
    }
}
