package net.vallara.ads.expressad;

import java.util.Map;

import net.vallara.ads.core.AdConfig;

/** An express placement's spec: the size its ads are made at. */
public abstract class ExpressAdSpec extends AdConfig.Spec {
    /**
     * ExpressContainer passes its own size here, which is 0 before the container is laid out.
     */
    private final int width;
    private final int height;

    protected ExpressAdSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A spec of a fixed size; type and config name the entry it was made for. */
    public static class SizedSpec extends ExpressAdSpec {
        public SizedSpec(String type, Map<String, ?> config, int width, int height) {
            // Only the size is kept; type and config are not stored.
            super(width, height);
        }
    }
}
