package net.vallara.ads.expressad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.base.NativeAd;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.error.AdError;
import net.vallara.ads.core.AdInstance;
import net.vallara.ads.core.AdRequest;
import net.vallara.ads.expressad.animation.AnimationStyle;
import net.vallara.ads.expressad.nativeview.NativeAdRenderer;

/**
 * A view that loads and shows the ads of an express placement (a banner). Setting a listener
 * starts a load unless one is running; the listener hears onAdReady once an ad view is in place,
 * at once if it already is. Native ads are drawn by NativeAdRenderer and brought in with the
 * placement's "animation" style.
 */
public class ExpressContainer extends RelativeLayout {
    private final String placement;
    private ExpressAdListener listener;
    /**
     * loading stays true from loadAd until the ad animation ends or fail runs. ready is never
     * reset once set.
     */
    private boolean loading;
    private boolean ready;

    public ExpressContainer(Context context, String placement) {
        super(context);
        this.placement = placement;
    }

    /** The host's auto-switch mode, unused: this container shows one ad and does not switch. */
    public void setAutoSwitchAd(int autoSwitchAd) {
    }

    /** Assets for themed ad views; no themes ship (ThemeViewFactory), so the path is unused. */
    public void setCustomUiAssetsPath(String path) {
    }

    public void setExpressAdListener(ExpressAdListener listener) {
        this.listener = listener;
        if (ready) {
            listener.onAdReady(this);
        } else if (!loading) {
            // Only one load runs at a time. A listener set during a load replaces the earlier one,
            // and the new one hears the result.
            loadAd();
        }
    }

    private void loadAd() {
        loading = true;
        new AdRequest(placement) {
            @Override
            protected AdInstance getAd() {
                // The placement's instance is looked up once per request.
                if (ad == null) {
                    ad = ExpressAdManager.getInstance().getAd(context, placement);
                }
                return ad;
            }
        }.load(1, new AdRequest.Listener() {
            @Override
            public void onAdReceived(AdRequest request, List<AdEvent> resultAds) {
                // The load asks for 1 ad, and only the first of the list is shown.
                showAd(resultAds.get(0));
            }

            @Override
            public void onAdFinished(AdRequest request, AdError error) {
                // On success the load ends when the ad view is in place.
                if (error != null) {
                    fail(error);
                }
            }
        });
    }

    private void showAd(AdEvent event) {
        // The ad is made at the container's current size. The cast expects this placement to
        // deliver NativeAd events.
        View view = new NativeAdRenderer((NativeAd) event, new ExpressAdSpec.SizedSpec(placement, null, getWidth(), getHeight()))
                .createView(getContext());
        if (view == null) {
            // A renderer that makes no view counts as NO_FILL.
            fail(ErrorFactory.create(ErrorFactory.NO_FILL));
            return;
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The style comes from "expressAds", the placement, then "animation". The current view is
        // null because nothing is shown yet.
        AnimationStyle.fromValue(RemoteConfig.getString(null, "expressAds", placement, "animation"))
                .play(this, null, view, new Runnable() {
                    @Override
                    public void run() {
                        // ready is set only when the animation ends, so onAdReady always comes
                        // with the view in place.
                        loading = false;
                        ready = true;
                        listener.onAdReady(ExpressContainer.this);
                    }
                });
    }

    private void fail(AdError error) {
        // Clearing loading lets the next setExpressAdListener start a new load; ready stays false.
        loading = false;
        listener.onPrepareAdFailed(this, error);
    }

    public interface ExpressAdListener {
        void onAdReady(ExpressContainer container);

        void onPrepareAdFailed(ExpressContainer container, AdError error);
    }
}
