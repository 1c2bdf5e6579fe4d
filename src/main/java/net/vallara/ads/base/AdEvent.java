package net.vallara.ads.base;

/** Base of everything an ad load delivers: full-screen ads, native ads and ad views. */
public abstract class AdEvent {
    private final AcbVendorConfig config;

    protected AdEvent(AcbVendorConfig config) {
        // The config is kept by reference, so placement and audio read it live and see a later
        // setPlacement.
        this.config = config;
    }

    public String getPlacement() {
        return config.getPlacement();
    }

    public boolean isAudioEnabled() {
        return config.isAudioEnabled();
    }

    public AcbVendorConfig getConfig() {
        return config;
    }
}
