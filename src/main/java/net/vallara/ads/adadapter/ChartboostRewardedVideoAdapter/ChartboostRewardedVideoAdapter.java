/*
 * Decides whether Chartboost rewarded video can run, and starts loading for one placement. The
 * static initSDK and initializeSDK prepare the manager singleton first. Each adapter then checks
 * readiness through that manager and sends it the first placement id on load or cancel. It builds
 * ChartboostRewardedVideoAd objects for the manager to call back. It extends the reward adapter
 * base and has no consent setter of its own.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import net.vallara.ads.base.AcbRewardAdapter;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.common.utils.Logger;

public class ChartboostRewardedVideoAdapter extends AcbRewardAdapter implements AcbVendorManager.AdapterListener {

    public ChartboostRewardedVideoAdapter(Context context, AcbVendorConfig params) {
        super(context, params);
    }

    public static boolean initSDK(Context context) {
        try {
            // Fails with an Error when the SDK is not on the classpath
            //noinspection unused
            com.chartboost.sdk.a_2.class.getSimpleName();
        } catch (Error error) {
            return false;
        }
        // Devices below Gingerbread are refused even when the SDK classes load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.error("ChartboostRewardedVideoAdapter", "Failed to init Chartboost Rewarded Video Sdk, Android must be GINGERBREAD or later.");
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        if (!initSDK(application)) {
            // With the SDK unavailable, the callback is still posted on a Handler of the calling
            // thread, so callers waiting on it continue.
            if (callback != null) {
                new Handler().post(callback);
            }
        } else {
            ChartboostRewardedVideoManager.getInstance().initSDK(application, initConfig, new Handler(), callback);
        }
    }

    @Override
    public AcbVendorManager.AdListener createAd(AcbVendorConfig adapterParams) {
        return new ChartboostRewardedVideoAd(adapterParams);
    }

    @Override
    protected boolean isSDKReady() {
        return ChartboostRewardedVideoManager.getInstance().isSDKAlreadyInit();
    }

    @Override
    public void initDefaultConfig() {
        acbAdapterParams.setDefaults(24 * 60 * 60, 20, 24 * 60);
    }

    @Override
    public void onLoad() {
        // An empty placement list fails the load at once with PLACEMENT_ID_EMPTY, after logging;
        // only the first id is ever passed to the manager.
        if (acbAdapterParams.getPlacementIds().length <= 0) {
            Logger.info("ChartboostRewardedVideoAdapter", "Chartboost Rewarded Video ads need placementName!");
            notifyLoadFailed(ErrorFactory.create(ErrorFactory.PLACEMENT_ID_EMPTY));
        } else {
            ChartboostRewardedVideoManager.getInstance().loadAdapter(acbAdapterParams.getPlacementIds()[0], this);
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        ChartboostRewardedVideoManager.getInstance().cancelAdapter(acbAdapterParams.getPlacementIds()[0], this);
    }
}
