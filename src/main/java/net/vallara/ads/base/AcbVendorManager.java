package net.vallara.ads.base;

import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.common.utils.AcbError;
import net.vallara.ads.common.utils.ThreadManager;

/**
 * Base of a vendor SDK's manager. Vendor SDKs report by placement (zone, location); this keeps the
 * adapters waiting for a load and the ad being shown per placement, in separate maps so a load
 * and a show of the same placement can run at once.
 */
public abstract class AcbVendorManager {
    private final Map<String, List<AdapterListener>> loading = new HashMap<>();
    private final Map<String, AdListener> showing = new HashMap<>();
    private boolean sdkInit;

    /** The posted callback runs once init has ended, whether or not it succeeded. */
    public void initSDK(Application application, Object initConfig, Handler handler, Runnable callback) {
        // sdkInit is set only in notifyInitSuccess. doInitSDK must end in notifyInitSuccess or
        // notifyInitFailed, or the callback never runs.
        doInitSDK(application, handler, callback);
    }

    public boolean isSDKAlreadyInit() {
        return sdkInit;
    }

    /**
     * Several adapters may wait on one placement. The listener is registered before doLoadAd, so a
     * failure reported from inside doLoadAd through notifyAdFailed still finds it.
     */
    public void loadAdapter(String placement, AdapterListener listener) {
        List<AdapterListener> listeners = loading.get(placement);
        if (listeners == null) {
            listeners = new ArrayList<>();
            loading.put(placement, listeners);
        }
        listeners.add(listener);
        // doLoadAd runs for each listener, even when a load of the placement is already waiting.
        doLoadAd(placement, listener);
    }

    public void cancelAdapter(String placement, AdapterListener listener) {
        List<AdapterListener> listeners = loading.get(placement);
        if (listeners != null) {
            // Removing an adapter that isn't waiting does nothing. A list emptied by cancels stays
            // in the map, and notifyAdFailed treats it as no waiting loads.
            listeners.remove(listener);
        }
        doCancelLoad(placement, listener);
    }

    public void showAd(String placement, AdListener listener) {
        // A later show of the same placement replaces the earlier listener, and its events then
        // reach only the newest one.
        showing.put(placement, listener);
        doShowAd(placement, listener);
    }

    public void releaseAd(String placement, AdListener listener) {
        // The entry is cleared only for the listener being shown, so releasing an older ad leaves
        // a newer show's listener in place.
        if (showing.get(placement) == listener) {
            showing.remove(placement);
        }
        doReleaseAd(placement, listener);
    }

    protected abstract void doInitSDK(Application application, Handler handler, Runnable callback);

    protected abstract void doLoadAd(String placement, AdapterListener listener);

    protected abstract void doCancelLoad(String placement, AdapterListener listener);

    protected abstract void doShowAd(String placement, AdListener listener);

    protected abstract void doReleaseAd(String placement, AdListener listener);

    protected void notifyInitSuccess(Handler handler, Runnable callback) {
        sdkInit = true;
        handler.post(callback);
    }

    /**
     * sdkInit stays false, but the callback still runs.
     */
    protected void notifyInitFailed(Handler handler, Runnable callback) {
        handler.post(callback);
    }

    /** Every adapter waiting on the placement gets the ad, on the main thread. */
    protected void notifyAdLoaded(final String placement) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The waiting list is taken when the posted task runs, not when the vendor
                // reports. Adapters that joined in between also get this result, and each waiting
                // adapter hears one result.
                for (AdapterListener listener : takeLoading(placement)) {
                    listener.onVendorAdLoaded();
                }
            }
        });
    }

    protected void notifyAdLoadFailed(final String placement, final AcbError error) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AdapterListener listener : takeLoading(placement)) {
                    listener.onVendorAdLoadFailed(error);
                }
            }
        });
    }

    /** A vendor failure: fails the loads waiting on the placement, else the ad being shown. */
    protected void notifyAdFailed(String placement, AcbError error) {
        // This check runs on the caller's thread, while delivery of the failure is posted to the
        // main thread.
        List<AdapterListener> listeners = loading.get(placement);
        if (listeners != null && !listeners.isEmpty()) {
            notifyAdLoadFailed(placement, error);
        } else if (showing.get(placement) != null) {
            showing.get(placement).onAdFailed(error);
        }
    }

    protected void notifyAdDisplayed(String placement) {
        AdListener listener = showing.get(placement);
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyAdClicked(String placement) {
        AdListener listener = showing.get(placement);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyAdClosed(String placement) {
        AdListener listener = showing.get(placement);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    protected void notifyRewarded(String placement) {
        AdListener listener = showing.get(placement);
        if (listener != null) {
            listener.onRewarded();
        }
    }

    /**
     * Removing the list means the next load starts a fresh one. An empty list is returned when
     * nobody waits.
     */
    private List<AdapterListener> takeLoading(String placement) {
        List<AdapterListener> listeners = loading.remove(placement);
        return listeners != null ? listeners : new ArrayList<AdapterListener>();
    }

    /** What a vendor ad hears from its SDK. */
    public interface AdListener {
        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();

        void onRewarded();

        void onAdFailed(AcbError error);
    }

    /** What an adapter waiting for a load hears. */
    public interface AdapterListener {
        void onVendorAdLoaded();

        void onVendorAdLoadFailed(AcbError error);
    }
}
