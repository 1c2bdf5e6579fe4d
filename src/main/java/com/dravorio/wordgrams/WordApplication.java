/*
 * Application class that sets up the app's services at process start. attachBaseContext installs
 * MultiDex before onCreate runs. Then, in the main process only, onCreate registers a receiver
 * that clears the JavaScript-side Autopilot cache each time a config fetch finishes, and
 * initialises the ad placements, Autopilot, the purchase service and in-app billing in turn.
 * onTerminate unregisters that receiver.
 */
package com.dravorio.wordgrams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.util.Log;

import c.a.a.a.c_2;

import com.facebook.ads.AdSettings;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.util.Logger;
import com.dravorio.wordgrams.nativehelper.NativeAPI;

import com.ihandy.iap.IapManager;

import net.vallara.AcbAds;
import net.vallara.ads.rewardad.RewardAdManager;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialAdManager;
import net.vallara.autopilot.Autopilot;
import net.vallara.service.ServiceBootstrap;
import net.vallara.service.purchase.PurchaseInitializer;
import net.vallara.service.purchase.PurchaseItem;

public class WordApplication extends HSApplication{

    private BroadcastReceiver broadcastReceiver;

    /**
     * The receiver is kept in a field so onTerminate can unregister it; any failure while
     * registering is printed, and start-up carries on.
     */
    private void registerAutopilotBroadcastReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.vallara.autopilot.CONFIG_FETCH_FINISHED");

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("autopilot", "call js to clear cache");
                    // Runs this JavaScript expression through NativeAPI on every
                    // CONFIG_FETCH_FINISHED broadcast.
                    NativeAPI.sharedInstance().callJS("require('AutopilotManager').clearCache()");
                }
            };

            registerReceiver(broadcastReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        Log.d("INIT","initialization application started");
        super.onCreate();
        Logger.setDebugEnabled(true);
        // Other processes skip all SDK setup; only the parent's onCreate and the Logger debug
        // switch run there.
        if (this.isMainProcess()) {
            c_2.a(this, new com.b.a.a_2());
            registerAutopilotBroadcastReceiver();

            //Facebook 广告测试设备
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            AcbAds.getInstance().initialize(this);
            AcbAds.getInstance().setLogLevel("info");
            InterstitialAdManager.getInstance().activatePlacements(new String[]{"Interstitial"});
            ExpressAdManager.getInstance().activatePlacements("Banner");
            RewardAdManager.getInstance().activatePlacements(new String[]{"Reward"});
            HSApplication.getInstallationUUID();
            Autopilot.initialize(this, "AutopilotConfig.json");

            // ServiceBootstrap runs before IapManager is initialised and before billing
            // availability is queried and logged.
            ServiceBootstrap.init(this, new PurchaseInitializer());
            IapManager.getInstance().initialize();
            Log.i("purchaseproduct","AppActivity isServiceAvailable = "+PurchaseItem.isBillingAvailable());
        }
    }

    /** The app's plain JSON config asset, read by ConfigManager and the ads' RemoteConfig. */
    @Override
    protected String getConfigFileName() {
        return "config.json";
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install runs once the base context is attached, so classes in secondary dex
        // files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        // Unregisters the receiver added in the main-process branch of onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onTerminate();
    }
}
