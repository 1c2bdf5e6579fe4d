/*
 * Decides whether AppLovin rewarded video can run, and drives loading for one placement through
 * the shared manager. The static initSDK check and initializeSDK run first and hand initialization
 * to the manager singleton, which later answers isSDKReady. Each adapter then passes its first
 * placement id to the same manager on load or cancel. createAd builds the ad object the manager
 * calls back once the ad is shown.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.applovin.adview.c_2;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.common.utils.Logger;

public class ApplovinRewardedVideoAdapter extends AcbInterstitialAdapter implements AcbVendorManager.AdapterListener {

    public ApplovinRewardedVideoAdapter(Context context, AcbVendorConfig params) {
        super(context, params);
    }

    public static boolean initSDK(Context context) {
        try {
            // Fails with an Error when the SDK is not on the classpath
            //noinspection unused
            c_2.class.getSimpleName();
        } catch (Error error) {
            return false;
        }
        // Devices older than Honeycomb are refused even when the SDK classes load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Logger.error("ApplovinRewardedVideoAdapter", "Failed to init Applovin Rewarded Video Sdk, Android must be HONEYCOMB or later.");
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        // When the SDK cannot be used, the callback is still posted, so callers waiting on it
        // carry on. A Handler built this way uses the calling thread's Looper.
        if (!initSDK(application)) {
            if (callback != null) {
                new Handler().post(callback);
            }
        } else {
            ApplovinRewardedVideoManager.getInstance().initSDK(application, initConfig, new Handler(), callback);
        }
    }

    public static void updateGdprConsentGranted(boolean consent) {
        ApplovinRewardedVideoManager.getInstance().setGdprConsent(consent);
    }

    @Override
    public AcbVendorManager.AdListener createAd(AcbVendorConfig adapterParams) {
        return new ApplovinRewardedVideoAd(adapterParams);
    }

    @Override
    protected boolean isSDKReady() {
        return ApplovinRewardedVideoManager.getInstance().isSDKAlreadyInit();
    }

    @Override
    public void initDefaultConfig() {
        acbAdapterParams.setDefaults(24 * 60 * 60, 4, 1);
    }

    @Override
    public void onLoad() {
        // An empty placement list fails the load at once with PLACEMENT_ID_EMPTY; otherwise only
        // the first id is used and any further ids are ignored.
        if (acbAdapterParams.getPlacementIds().length < 1) {
            notifyLoadFailed(ErrorFactory.create(ErrorFactory.PLACEMENT_ID_EMPTY));
        } else {
            ApplovinRewardedVideoManager.getInstance().loadAdapter(acbAdapterParams.getPlacementIds()[0], this);
        }
    }

    @Override
    public void onCancel() {
        // The base cancel runs first, then the manager is told using the first placement id, so
        // the list must not be empty here.
        super.onCancel();
        ApplovinRewardedVideoManager.getInstance().cancelAdapter(acbAdapterParams.getPlacementIds()[0], this);
    }
}
