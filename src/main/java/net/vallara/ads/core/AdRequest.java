package net.vallara.ads.core;

import android.content.Context;

import java.util.List;

import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.common.error.AdError;
import net.vallara.ads.common.utils.ContextUtils;

/** One load of a placement's ads. */
public abstract class AdRequest {
    protected final String placement;
    protected final Context context;
    /**
     * Subclasses set this in getAd to reuse one instance across loads; it is null before the
     * first.
     */
    protected AdInstance ad;

    protected AdRequest(String placement) {
        this.placement = placement;
        // The context comes from ContextUtils, not from the caller.
        this.context = ContextUtils.getContext();
    }

    /**
     * The listener (may be null) gets the ads as they arrive, then exactly one onAdFinished; a
     * placement without config finishes at once with an error.
     */
    public void load(int count, Listener listener) {
        AdInstance instance = getAd();
        if (instance != null) {
            instance.load(this, count, listener);
        } else if (listener != null) {
            listener.onAdFinished(this, ErrorFactory.create(ErrorFactory.NO_CONFIG));
        }
    }

    protected abstract AdInstance getAd();

    public interface Listener {
        void onAdReceived(AdRequest request, List<AdEvent> resultAds);

        void onAdFinished(AdRequest request, AdError error);
    }
}
