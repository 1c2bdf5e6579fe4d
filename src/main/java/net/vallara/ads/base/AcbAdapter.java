package net.vallara.ads.base;

import android.app.Application;
import android.content.Context;

import java.util.List;

import net.vallara.ads.common.utils.AcbError;
import net.vallara.ads.common.utils.ContextUtils;
import net.vallara.ads.common.utils.Logger;

/**
 * Base of the network adapters. A load first starts the vendor SDK through the adapter class's
 * static initializeSDK(Application, Runnable) when it is not ready, then runs onLoad; the adapter
 * ends the load with exactly one notifyAdsLoaded or notifyLoadFailed.
 */
public abstract class AcbAdapter {
    /** Start-up options handed to the vendor managers; the vendors here read theirs from RemoteConfig. */
    protected static Object initConfig;
    protected final Context context;
    protected final AcbVendorConfig acbAdapterParams;
    private LoadListener loadListener;

    protected AcbAdapter(Context context, AcbVendorConfig params) {
        this.context = context;
        this.acbAdapterParams = params;
    }

    public void load(LoadListener listener) {
        // Set before any check so even an immediate failure reaches the listener.
        loadListener = listener;
        if (isSDKReady()) {
            startLoad();
            return;
        }
        try {
            // Only a public static initializeSDK(Application, Runnable) can be found and invoked
            // with a null target; without one the load fails with SDK_INIT_FAILED.
            getClass().getMethod("initializeSDK", Application.class, Runnable.class).invoke(null,
                    ContextUtils.getApplication(), new Runnable() {
                        @Override
                        public void run() {
                            // Readiness is checked again because the callback also runs after a
                            // failed start-up.
                            if (isSDKReady()) {
                                startLoad();
                            } else {
                                notifyLoadFailed(ErrorFactory.create(ErrorFactory.SDK_INIT_FAILED));
                            }
                        }
                    });
        } catch (ReflectiveOperationException e) {
            // The catch also covers InvocationTargetException, so an exception thrown inside
            // initializeSDK fails the load too.
            Logger.error("AcbAdapter", "no initializeSDK in " + getClass().getName() + ": " + e);
            notifyLoadFailed(ErrorFactory.create(ErrorFactory.SDK_INIT_FAILED));
        }
    }

    private void startLoad() {
        // Runs before every onLoad, not once per adapter.
        initDefaultConfig();
        onLoad();
    }

    protected abstract boolean isSDKReady();

    public void initDefaultConfig() {
    }

    public abstract void onLoad();

    /** After a cancel the load reports nothing. */
    public void onCancel() {
        // Any later notify finds no listener and is dropped.
        loadListener = null;
    }

    protected void notifyAdsLoaded(List<AdEvent> ads) {
        // Cleared before calling, so a second notify, or one after onCancel, reports nothing.
        LoadListener listener = loadListener;
        loadListener = null;
        if (listener != null) {
            listener.onAdsLoaded(this, ads);
        }
    }

    protected void notifyLoadFailed(AcbError error) {
        LoadListener listener = loadListener;
        // Same single-report rule as notifyAdsLoaded.
        loadListener = null;
        if (listener != null) {
            listener.onLoadFailed(this, error);
        }
    }

    public interface LoadListener {
        void onAdsLoaded(AcbAdapter adapter, List<AdEvent> ads);

        void onLoadFailed(AcbAdapter adapter, AcbError error);
    }
}
