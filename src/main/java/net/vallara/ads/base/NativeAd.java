package net.vallara.ads.base;

/** A native ad: the network's texts, rendered into the app's own layout. */
public abstract class NativeAd extends AdEvent {
    /**
     * Null until setNativeAdListener runs.
     */
    protected NativeAdListener nativeAdListener;

    protected NativeAd(AcbVendorConfig config) {
        super(config);
    }

    /**
     * Replaces any earlier listener; only one hears events.
     */
    public void setNativeAdListener(NativeAdListener listener) {
        nativeAdListener = listener;
    }

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** Null when the network draws its icon itself. */
    public abstract String getIconUrl();

    public abstract void onDestroy();

    public interface NativeAdListener {
        void onAdEvent(AdEvent adEvent);
    }
}
