/*
 * Connects the Cocos2d-x JavaScript game layer to Android services: script code calls into the
 * singleton for ads, in-app purchases, analytics, sharing, email and device info, and native
 * results go back as JavaScript strings run on the GL thread once onJSInited has marked the script
 * side ready. init must run first with the activity, because most methods dereference it; it
 * preloads a rewarded video and wires the banner listener. Interstitials are requested one at a
 * time into a cache list whose first entry showFullScreenAd consumes, while rewarded videos wait
 * in a static queue that playVideoAd polls and then refills. A purchase registers one shared
 * listener and sets a shopping flag that removePurchaseListener clears.
 */
package com.dravorio.wordgrams.nativehelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.crash.reporting.CrashReporter;
import com.ihandy.iap.IapManager;
import com.ihandy.iap.PurchaseListener;
import com.ihandy.iap.RestoreListener;
import com.tormerio.app.analytics.ConsentAnalyticsHandler;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.version.AppVersionUtils;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.util.DeviceInfo;
import com.tormerio.commons.util.Logger;
import com.dravorio.games.wordgrams.R;
import com.dravorio.wordgrams.LocalNotification;
import com.dravorio.wordgrams.loggers.LauncherAnalytics;
import com.dravorio.wordgrams.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.RewardedAd;
import net.vallara.ads.common.error.AdError;
import net.vallara.ads.expressad.ExpressContainer;
import net.vallara.ads.interstitialad.InterstitialAd;
import net.vallara.ads.interstitialad.InterstitialAdManager;
import net.vallara.ads.loader.AdLoader;
import net.vallara.ads.loader.AdLoaderFactory;
import net.vallara.service.error.AcbError;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NativeAPI implements InterstitialAd.InterstitialAdListener {
    /**
     * volatile lets the double-checked locking in sharedInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NativeAPI _instance;
    /**
     * Non-null while an interstitial request is in flight; onAdFinished clears it, and
     * loadFullScreenAd starts nothing while it is set.
     */
    private InterstitialAd interstitialLoader;

    private static final String TAG = NativeAPI.class.getSimpleName();

    /**
     * Set by init and null before it; most methods use it without a null check, so they must not
     * run before init.
     */
    private AppActivity cocos2dxActivity;
    /**
     * True between an interstitial's onAdDisplayed and onAdClosed; while it is true,
     * showFullScreenAd neither shows nor removes a cached ad.
     */
    private boolean isFullScreenAdDisplaying = false;

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HSApplication.getContext());
    /**
     * Set by onJSInited; until then callJS drops every script and logs a JS_Not_Ready event
     * instead.
     */
    private boolean isJSReady = false;

    private long lastStartLoadingTime;
    /**
     * Number of ads asked for on each interstitial load; init sets it to 1.
     */
    private int loadCount;

    public boolean getIsShopping() {
        return isShopping;
    }

    /**
     * True from purchase until removePurchaseListener; read through getIsShopping.
     */
    private boolean isShopping = false;

    /**
     * JSON keys of the object that getAudienceInfo builds.
     */
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_REGION = "region";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_DEVICE_BRAND = "device_brand";
    private static final String KEY_DEVICE_MODEL = "device_model";
    private static final String KEY_TIME_ZONE = "time_zone";

    /**
     * Static FIFO of loaded rewarded ads, so poll returns null when it is empty; playVideoAd takes
     * from the head and the loader appends at the tail.
     */
    private static Queue<RewardedAd> rewardsVideoAds = new LinkedList<>();

    /**
     * Interstitial ads from onAdReceived, in arrival order; entry 0 is the next one hasCachedAd
     * and showFullScreenAd look at.
     */
    private List<Ad> cachedInterstitialAds = new ArrayList<>();
    /**
     * One shared instance, so removePurchaseListener can unregister the same object that purchase
     * registered; either outcome reaches JS as a JSON string with a single "result" entry.
     */
    PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onPurchaseSucceed() {
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "successed");
            callIAPPlatformJS("onIapPurchased", map);
            Log.i("purchaseproduct", "onPurchaseSucceed");


        }

        @Override
        public void onPurchaseLost(AcbError acbError) {
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "failure");
            callIAPPlatformJS("onIapPurchased", map);
            Log.i("purchaseproduct", "onPurchaseLost");
        }
    };

    private NativeAPI() {}

    /**
     * Called by the script side once it can take calls; returns the package name and opens callJS.
     */
    public String onJSInited() {
        isJSReady = true;
        return HSApplication.getContext().getPackageName();
    }

    /**
     * Lazy singleton: the second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static NativeAPI sharedInstance() {
        if (_instance == null) {
            synchronized (NativeAPI.class) {
                if (_instance == null) {
                    _instance = new NativeAPI();
                }
            }
        }
        return _instance;
    }

    /**
     * Stores the activity first, since prepareBannerAd and the later calls need it.
     */
    public void init(AppActivity cocos2dxActivity) {
        this.cocos2dxActivity = cocos2dxActivity;
        FBHelper.init(cocos2dxActivity);
        LocalNotification.init(cocos2dxActivity, HSApplication.getContext());
        loadCount = 1;
        Intent intent = cocos2dxActivity.getIntent();
        // Pulls the launch intent's extras.
        Bundle extras = intent.getExtras();

        // Preloads one rewarded video and attaches the banner listener, so later show calls can
        // find both ready.
        loadRewardVideoAd();
        prepareBannerAd();

    }

    Context getContext() {
        return cocos2dxActivity;
    }

    public void showQuitApplicationWarning() {
        cocos2dxActivity.showQuitApplicationWarning();
    }

    public void quitApplication() {
        cocos2dxActivity.QuitApp();
    }

    public void quitApplicationJS() {
        callPlatformJS("quitApplicationJS", "", "");
    }

    /**
     * Sends the message to the crash reporter as a Throwable only when no configured filter
     * matches it.
     */
    public void reportJSError(String message) {
        if (!isFilterOut(message, getJSErrorFilter())) {
            Throwable cause = new Throwable(message);
            CrashReporter.prepare();
            CrashReporter.logException(cause);
        }
    }

    /**
     * Reads the remote list Application/jsExceptionFilter and converts each entry with toString;
     * when the list is missing or empty a single default is used, and because that default keeps
     * its quote marks it only matches messages that contain the quoted text.
     */
    private List<String> getJSErrorFilter() {
        List<String> result;
        List configuredFilters = ConfigManager.getList("Application", "jsExceptionFilter");
        if (configuredFilters == null || configuredFilters.isEmpty()) {
            result = new ArrayList<>();
            result.add("\"TypeError: t is undefined\"");
        } else {
            result = new ArrayList<>();
            for (Object configuredFilter : configuredFilters) {
                result.add(configuredFilter.toString());
            }
        }
        return result;
    }

    /**
     * A filter matches if it occurs anywhere in the message or, as a regular expression, matches
     * the whole message; for example "TypeError.*" is no substring of "TypeError: x" but matches
     * it as a pattern. An empty filter string matches every message, since contains("") is true.
     */
    private boolean isFilterOut(String message, List<String> filterStrings) {
        boolean isFilterOut = false;
        for (String filter : filterStrings) {
            if (message.contains(filter) || message.matches(filter)) {
                isFilterOut = true;
                break;
            }
        }
        return isFilterOut;
    }

    public void loadFullScreenAd(final String placementName) {
        // Only one interstitial request is started while interstitialLoader is set. onAdFinished
        // clears it, which allows the next load. It is checked again on the main thread, where an
        // earlier posted load may have set it meanwhile.
        if (interstitialLoader == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialLoader != null) {
                        return;
                    }
                    // loadCount ads are requested with this object as listener, so results come
                    // back through onAdReceived and onAdFinished.
                    interstitialLoader = InterstitialAdManager.newInterstitialAd(placementName);
                    interstitialLoader.loadAd(loadCount, NativeAPI.this);
                    lastStartLoadingTime = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * Starts a load only when the queue is empty, asking for one ad; a received ad is appended to
     * the queue, and a failure is only logged.
     */
    public void loadRewardVideoAd() {
        if (rewardsVideoAds.size() <= 0) {
            AdLoader rewardedAdLoader = AdLoaderFactory.getLoader("Reward");
            rewardedAdLoader.loadAds(1, new AdLoader.AdLoaderListener() {
                @Override
                public void onAdReceived(AdLoader adLoader, List<RewardedAd> ads) {
                    if (!ads.isEmpty()) {
                        //Cache your loaded ads
                        rewardsVideoAds.addAll(ads);
                    }
                }

                @Override
                public void onAdFinished(AdLoader adLoader, AdError adError) {
                    if (adError != null) {
                        Log.e(TAG, "onAdFinished: " + "error code:" + adError.getKey() + "\n error message:" + adError.getMessage() + "\n error userInfo:" + adError.getUserInfo());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("errorMessage", adError.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread; shows the head of the queue with its listener, or reports
     * onRewardedFailedToShow to JS when the queue is empty. Either way it then asks for a reload,
     * which only loads if the queue is now empty.
     */
    public void playVideoAd() {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "展示广告");
                RewardedAd ad = rewardsVideoAds.poll();
                if (ad != null) {
                    // Forwards reward, display and close to the JS AdsManager; onAdDisplayFailed
                    // does nothing, so JS gets no failure call in that case.
                    ad.setRewardedAdListener(new RewardedAd.RewardedAdListener() {
                        @Override
                        public void onRewarded(int amount) {
                            //Show your reward to the user here
                            NativeAPI.sharedInstance().callJS("require('AdsManager').shared.onReward()");
                        }

                        @Override
                        public void onAdClicked() {
                            Log.e(TAG, "Rewarded on Ad Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            NativeAPI.sharedInstance().callJS("require('AdsManager').shared.onRewardedVideoClose()");
                            // The ad is destroyed after closing; poll has already taken it out of
                            // the queue, so nothing else holds it.
                            ad.destroy();
                        }

                        @Override
                        public void onAdDisplay() {
                            NativeAPI.sharedInstance().callJS("require('AdsManager').shared.onRewardedVideoAdOpened()");

                        }

                        @Override
                        public void onAdDisplayFailed(AdError adError) {

                        }
                    });
                    ad.showAd();
                } else {
                    NativeAPI.sharedInstance().callJS("require('AdsManager').shared.onRewardedFailedToShow()");
                }
                // Refills the queue after the ad is taken.
                loadRewardVideoAd();
            }
        });
    }

    /**
     * True only when the first cached entry is non-null; otherwise starts an interstitial load and
     * returns false. Expiry is not checked here, so showFullScreenAd may still find the ad
     * expired.
     */
    public boolean hasCachedAd(String placementName) {
        boolean hasCachedAd = false;
        if (cachedInterstitialAds != null && !cachedInterstitialAds.isEmpty()) {
            if (cachedInterstitialAds.get(0) != null) {
                hasCachedAd = true;
            } else {
                loadFullScreenAd(placementName);
                hasCachedAd = false;
            }

        } else {
            loadFullScreenAd(placementName);
            hasCachedAd = false;
        }
        return hasCachedAd;
    }

    /**
     * Takes the first cached ad: shows it if not expired, or logs fullscreen_ad_addExpired and
     * destroys it, and removes it from the cache in both cases. When an ad is already displaying
     * nothing is taken. loadFullScreenAd then runs every time, and starts nothing while a request
     * is in flight.
     */
    public void showFullScreenAd(final String placementName) {
        ConsentAnalyticsHandler.logEvent("Full_Screen_Ad_Requested");
        Ad ad = null;
        if (cachedInterstitialAds != null && !cachedInterstitialAds.isEmpty()) {
            ad = cachedInterstitialAds.get(0);
            if (ad != null && !isFullScreenAdDisplaying) {
                if (!ad.isExpired()) {
                    ad.show();
                } else {
                    Map<String, String> map = new HashMap<String, String>() {
                    };
                    map.put("occasion", "new_game");
                    ConsentAnalyticsHandler.logEventWithParams("fullscreen_ad_addExpired", map);
                    ad.destroy();
                }
                cachedInterstitialAds.remove(ad);
            }
        }
        loadFullScreenAd(placementName);

    }

    /**
     * Posts to the main thread and always passes the placement "Interstitial", whatever
     * placementName holds.
     */
    public void playFullScreenAd(final String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showFullScreenAd("Interstitial");
            }
        });
    }

    @Override
    public void onAdReceived(InterstitialAd interstitialAd, List<Ad> ads) {
        if (!ads.isEmpty()) {
            //Cache your loaded ads
            Logger.log("full screen Ads load successfully");
            final Ad ad = ads.get(0);
            ad.setAdListener(new Ad.AdListener() {
                @Override
                public void onAdDisplayed() {
                    isFullScreenAdDisplaying = true;
                    ConsentAnalyticsHandler.logEvent("Full_Screen_Ad_Displayed");
                    callPlatformJS("onFullScreenAdDisplayed", "", "");
                }

                @Override
                public void onAdDisplayFailed(AdError adError) {

                }

                @Override
                public void onAdClicked() {
                    callPlatformJS("onFullScreenAdClicked", "", "");
                }

                @Override
                public void onAdClosed() {
                    isFullScreenAdDisplaying = false;
                    callJSOnFullScreenAdClosed();
                    ad.destroy();
                }
            });
            cachedInterstitialAds.add(ad);
        }
    }

    @Override
    public void onAdFinished(InterstitialAd interstitialAd, AdError adError) {
        // Cleared on success and failure alike, so the next loadFullScreenAd can start a new
        // request.
        interstitialLoader = null;
        if (adError == null) {
            Logger.log("error message is null, ad successfully requested");
        } else {
            ConsentAnalyticsHandler.logEvent("Full_Screen_Ad_Failed");
        }
    }

    // example: logWithJSON({"eventName":"xxx","conditionName":"xxx"})
    public void logWithJSON(String jsonString) {
        // Turns each top-level value into a string; "eventName" is then taken out and used as the
        // event name with the rest as parameters, e.g. {"eventName":"level_end","level":3} logs
        // level_end with {"level":"3"}. Without eventName only the debug line is written, and
        // invalid JSON is logged as an error.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Map<String, String> attributes = new HashMap<String, String>();
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = jsonObject.get(key);
                if (value != null) {
                    attributes.put(key, value.toString());
                }
            }

            Logger.logWithTag(TAG, "logWithJSON:" + jsonString);
            if (attributes.containsKey("eventName")) {
                String eventName = attributes.get("eventName");
                attributes.remove("eventName");
                ConsentAnalyticsHandler.logEventWithParams(eventName, attributes);
            }
        } catch (JSONException exception) {
            Logger.logWithTag(TAG, "exception: logWithJSON:" + jsonString);
            Logger.error(exception.toString());
        }
    }

    public void logEvent(String eventId) {
        ConsentAnalyticsHandler.logEvent(eventId);
    }

    @SuppressWarnings("WeakerAccess")
    public String locale() {
        return Locale.getDefault().toString();
    }

    /**
     * Keeps what comes before the first '_' and then before the first '-': "en_US" gives "en" and
     * "pt-BR" gives "pt"; an empty locale string falls back to "en".
     */
    public String getLanguage() {
        String locale = locale();
        if (locale.isEmpty()) {
            locale = "en";
        }
        return locale.split("_")[0].split("-")[0];
    }

    /**
     * Cuts the language at the first '-' if there is one, otherwise at the first '_'; a name with
     * neither is returned unchanged.
     */
    private String languageName(Locale locale) {
        String name = locale.getLanguage();
        if (name.contains("-") || name.contains("_")) {
            name = name.substring(0, name.contains("-") ? name.indexOf("-") : name.indexOf("_"));
        }
        return name;
    }

    private void callJSOnFullScreenAdClosed() {
        callPlatformJS("onFullScreenAdClosed", "", "");
    }

    /**
     * Wraps one key/value pair in a map; the ("", "") calls therefore send a map with one empty
     * key.
     */
    public void callPlatformJS(String action, String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        callPlatformJS(action, map);
    }

    /**
     * Scripts sent before onJSInited are not queued but dropped after logging; ready scripts are
     * run on the GL thread, where the Cocos2d-x script engine runs, and nothing runs while the
     * activity is null.
     */
    public void callJS(final String js) {
        if (!isJSReady) {
            Log.e("JS Not Ready", " JS is not ready yet");
            LauncherAnalytics.logEvent("JS_Not_Ready", "invoking", js);
        } else {
            Logger.log("evaluate js:" + js);
            if (cocos2dxActivity != null)
                cocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(js);
                    }
                });
        }
    }

    /**
     * Serialises the map and swaps every double quote for a single quote, so JS gets an object
     * literal: {"result":"ok"} becomes window.PlatformAPI.x({'result':'ok'});. A
     * NullPointerException while building the call is logged, not thrown.
     */
    public void callPlatformJS(String action, Map dic) {
        try {
            callJS("window.PlatformAPI." + action + "(" + (new JSONObject(dic)).toString().replace('"', '\'') + ");");
        } catch (NullPointerException e) {
            Logger.error("fail to call PlatformAPI:" + action + ". error:" + e);
        }
    }

    /**
     * Keeps the JSON's double quotes and wraps the whole text in single quotes, so the IAP handler
     * gets a string to parse, e.g. onIapPurchased('{"result":"failure"}').
     */
    public void callIAPPlatformJS(String action, Map dic) {
        try {
            callJS("window.IAPPlatformAPI." + action + "(" + ("'" + (new JSONObject(dic)).toString() + "'") + ");");
        } catch (NullPointerException e) {
            Logger.error("fail to call IAPPlatformAPI:" + action + ". error:" + e);
        }
    }

    /**
     * Passes value as a single-quoted string; the banner methods use this to send their JSON text.
     */
    public void callPlatformJS(String action, String value) {
        try {
            callJS("window.PlatformAPI." + action + "(" + ("'" + value + "'") + ");");
        } catch (NullPointerException e) {
            Logger.error("fail to call PlatformAPI:" + action + ". error:" + e);
        }
    }

    public void callIAPPlatformJS(String action, String value) {
        try {
            callJS("window.IAPPlatformAPI." + action + "(" + ("'" + value + "'") + ");");
        } catch (NullPointerException e) {
            Logger.error("fail to call IAPPlatformAPI:" + action + ". error:" + e);
        }
    }

    /**
     * Reads the isTablet boolean resource, which can differ by device configuration.
     */
    private String getDeviceType() {
        boolean isTablet = cocos2dxActivity.getResources().getBoolean(R.bool.isTablet);
        return isTablet ? "pad" : "phone";
    }

    public String getDeviceId() {
        return HSApplication.getInstallationUUID();
    }

    /**
     * Builds an eight-key JSON description of platform, region, versions, device and time zone; a
     * JSONException is only printed, so a partly filled object can come back.
     */
    public String getAudienceInfo() {
        // make sure the calling thread has a Looper; preparing it twice would throw
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        JSONObject info = new JSONObject();
        try {
            info.put(KEY_PLATFORM, "android");
            info.put(KEY_REGION, LocationManager.getInstance().getCountryCode());
            info.put(KEY_APP_VERSION, AppVersionUtils.getVersionName());
            info.put(KEY_OS_VERSION, AppVersionUtils.getOsRelease());
            info.put(KEY_DEVICE_TYPE, getDeviceType());
            info.put(KEY_DEVICE_BRAND, android.os.Build.MANUFACTURER);
            info.put(KEY_DEVICE_MODEL, DeviceInfo.getModel());
            info.put(KEY_TIME_ZONE, LocationManager.getInstance().getTimeZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    /**
     * Full display height in pixels, used as the denominator of bannerHeightRatio.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        cocos2dxActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * bannerContainerView is the layout slot for the banner, bannerView is created once on demand,
     * and hasBannerAdPrepared turns true once an ad is ready.
     */
    private FrameLayout bannerContainerView;
    private ExpressContainer bannerView;
    private boolean hasBannerAdPrepared;

    /**
     * Creates the banner view on first use with bottom-centred gravity and a transparent
     * background; later calls return the same instance.
     */
    private ExpressContainer getBannerView() {
        if (bannerView == null) {
            bannerView = new ExpressContainer(cocos2dxActivity, "Banner");
            bannerView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            bannerView.setAutoSwitchAd(3);
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setCustomUiAssetsPath("uiStyle_banner");
        }

        return bannerView;
    }

    /**
     * Finds the container once, then sets a listener on the banner that marks it prepared when an
     * ad is ready. A failed prepare changes nothing, so the flag stays false and showExpressAd
     * keeps calling this again.
     */
    private void prepareBannerAd() {
        if (bannerContainerView == null) {
            bannerContainerView = cocos2dxActivity.findViewById(R.id.banner_ad_container);
        }

        getBannerView().setExpressAdListener(new ExpressContainer.ExpressAdListener() {
            @Override
            public void onAdReady(ExpressContainer expressContainer) {
                hasBannerAdPrepared = true;
                Log.d("onAdReady", "Banner Prepared");
            }

            @Override
            public void onPrepareAdFailed(ExpressContainer expressContainer, AdError adError) {
            }
        });

    }

    /**
     * Until a banner is ready it only re-prepares and shows nothing. Otherwise, on the main
     * thread, it puts the banner in the container to fill it and, after the next layout, sends
     * shiftUpBottomBtn with the height and its ratio to the screen: a 150 px banner on a 1920 px
     * screen gives 0.078125.
     */
    public void showExpressAd(String placementName) {

        if (!hasBannerAdPrepared) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    prepareBannerAd();
                }
            });
        } else {
            if (cocos2dxActivity != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerContainerView == null) {
                            bannerContainerView =
                                    cocos2dxActivity.findViewById(R.id.banner_ad_container);
                        }
                        // Clearing the container first keeps the banner from being added twice
                        // when show is called again.
                        bannerContainerView.removeAllViews();
                        bannerContainerView.addView(getBannerView(), FrameLayout.LayoutParams
                                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                JSONObject info = new JSONObject();
                                try {
                                    info.put("bannerHeightRatio", 1.0f * bannerView.getHeight() / getScreenHeight()).put("bannerHeight", bannerView.getHeight());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callPlatformJS("shiftUpBottomBtn", info.toString());
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    // Removing the listener sends the height to JS once per show;
                                    // below Jelly Bean the listener stays registered.
                                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * On the main thread it registers the layout listener before clearing the container, so the
     * relayout that the removal causes sends shiftDownBottomBtn to JS with the banner's height at
     * that time. Nothing happens when the container was never found.
     */
    public void hideExpressAd(String placementName) {
        if (cocos2dxActivity != null) {
            Logger.logWithTag(getClass().getName(), "hideExpressAd : " + placementName);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bannerContainerView != null) {
                        bannerContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                JSONObject info = new JSONObject();
                                try {
                                    info.put("bannerHeightRatio", 1.0f * bannerView.getHeight() / getScreenHeight()).put("bannerHeight", bannerView.getHeight());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callPlatformJS("shiftDownBottomBtn", info.toString());
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    bannerContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                        bannerContainerView.removeAllViews();
                    }
                }
            });
        }
    }

    /**
     * On the UI thread, opens a share chooser with fixed plain text; the image branch runs only
     * when imagePath is not the "no_image" sentinel and then attaches the file as a stream with an
     * image MIME type.
     */
    public void shareApp() {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.putExtra(Intent.EXTRA_TEXT, "Just completed Chapter X in Word Soup! What a  great word game!\nhttps://play.google.com/store/apps/details?id=com.example.puzzleapp");
                String imagePath = "no_image";
                share_intent.setType("text/plain");
                if (!imagePath.equals("no_image")) {
                    File f = new File(imagePath);
                    Uri shareStream = Uri.fromFile(f);
                    share_intent.putExtra(Intent.EXTRA_STREAM, shareStream);
                    share_intent.setType("image/*");
                }
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cocos2dxActivity.startActivityForResult(Intent.createChooser(share_intent, "Share"), 100);
            }
        });

    }

    /**
     * Opens an email chooser whose subject joins app name, version, device model, OS release with
     * API level, and language, e.g. "Name(1.0)(Model)(11(30))(en)".
     */
    public void sendEmail() {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("mailto:feedback@app.example");
                String[] cc = new String[]{"feedback@app.example"};
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, cc);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        Utils.getAppName() + "(" + Utils.getVersionName() + ")" + "(" + android.os.Build.MODEL + ")" +
                                "(" + String.format("%s(%d)", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT) +
                                ")" + "(" + Utils.getLanguageCode() + ")");
                intent.putExtra(Intent.EXTRA_TEXT, "My Feedback:\n");
                cocos2dxActivity.startActivityForResult(Intent.createChooser(intent, "Email"), 1);
            }
        });
    }

    /**
     * Reads the Cocos2d-x preferences file; an absent key returns the string "undefined", and
     * other values go through String.valueOf, so an Integer 5 becomes "5".
     */
    public String getLuaValue(String key) {
        String strValue = "undefined";
        SharedPreferences prefs = cocos2dxActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

        Logger.log("get Lua Value for " + key);
        Object value = prefs.getAll().get(key);
        if (value != null) {
            Logger.log("get Lua Value for " + key + " , value is " + value);
            strValue = String.valueOf(value);
        }
        return strValue;
    }

    public void dismissSplashView() {
        cocos2dxActivity.dismissSplashView();
    }

    public String getPackageName() {
        return cocos2dxActivity.getPackageName();
    }

    /**
     * Unregisters the shared listener and clears the shopping flag.
     */
    public void removePurchaseListener() {
        IapManager.getInstance().removePurchaseListener(purchaseListener);
        isShopping = false;
    }

    /**
     * The flag is set on the calling thread at once, while the listener is registered on the main
     * thread before the purchase starts.
     */
    public void purchase(final String purchaseID) {
        isShopping = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IapManager.getInstance().addPurchaseListener(purchaseListener);
                IapManager.getInstance().purchase(purchaseID);
            }
        });
    }

    /**
     * On the main thread, starts a restore and registers a listener; on success product_id is
     * purchaseID only when the restored list contains it, otherwise an empty string, and a failure
     * sends only "failure".
     */
    public void restore(final String purchaseID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IapManager.getInstance().restorePurchases();
                IapManager.getInstance().addRestoreListener(new RestoreListener() {
                    @Override
                    public void onRestoreSucceed(ArrayList<String> ArrayList) {
                        String product_id = "";
                        if (ArrayList.contains(purchaseID)) {
                            product_id = purchaseID;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "successed");
                        map.put("product_id", product_id);
                        callIAPPlatformJS("onIapRestored", map);

                        Log.i("purchaseproduct", "onRestoreSucceed");
                    }

                    @Override
                    public void onRestoreLost(AcbError acbError) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "failure");
                        callIAPPlatformJS("onIapRestored", map);


                        Log.i("purchaseproduct", "onRestoreLost");
                    }
                });
            }
        });
    }
}
