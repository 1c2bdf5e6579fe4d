/*
 * Process-wide singleton that owns the interstitial ad provider and per-placement lookup tables of
 * native and container views. init runs once: it records its time and registers a remote-config
 * listener that reloads provider configs on the ThreadManager handler. activatePlacements calls
 * init before handing placements to the provider and to remote config. Ads are created through the
 * provider, and generic ad events are converted into the Ad types interstitial callers expect.
 */
package net.vallara.ads.interstitialad;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.core.AdInstance;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.Ad;
import net.vallara.ads.base.BaseAdView;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.NativeAd;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AppInfo;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.NativeInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.NativeInterstitialView;
import net.vallara.goldeneye.config.ConfigListener;

/**
 * 该类用于管理应用里所有的InterstitialAd实例
 */
public class InterstitialAdManager {
    /**
     * Created lazily by the synchronized getInstance; nothing else assigns it.
     */
    private static InterstitialAdManager instance = null;


    private boolean initialized = false;
    private InterstitialAdProvider provider;
    /**
     * Read by lower-cased placement, then lower-cased view name, with "default" used as a fallback
     * key at both levels; see getNativeView.
     */
    private Map<String, Map<String, NativeInterstitialView>> nativeViews;
    private Map<String, Map<String, ContainerView.NativeAdLayout>> containerViews;


    private InterstitialAdManager() {
        nativeViews = new HashMap<String, Map<String, NativeInterstitialView>>();
        containerViews = new HashMap<String, Map<String, ContainerView.NativeAdLayout>>();
        provider = new InterstitialAdProvider();
    }

    public static InterstitialAd newInterstitialAd(String placement) {
        return new InterstitialAd(placement);
    }

    /**
     * synchronized keeps lazy creation to a single instance across threads, at the cost of taking
     * a lock on every call.
     */
    public synchronized static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        return instance;
    }

    /**
     * Delegates to the provider, which resolves and caches the placement's config before creating
     * the instance.
     */
    public AdInstance getAd(Context context, String placement) {
        return provider.createAd(context, placement);
    }

    /**
     * Keeps Ad events as they are, wraps NativeAd events, and keeps BaseAdView events only at
     * 320x480; any other size or type is dropped, so the result may be shorter than the input.
     */
    static List<Ad> convertAds(List<AdEvent> resultAds) {
        List<Ad> ads = new ArrayList<Ad>();
        for (AdEvent event : resultAds) {
            if (event instanceof Ad) {
                ads.add((Ad) event);
            } else if (event instanceof NativeAd) {
                ads.add(new NativeInterstitialAd(event.getPlacement(), (NativeAd) event));
            } else if (event instanceof BaseAdView) {
                if(((BaseAdView) event).getAdSize().getWidth() == 320 && ((BaseAdView) event).getAdSize().getHeight() == 480){
                    ads.add(new ExpressInterstitialAd(event.getPlacement(), (BaseAdView) event));
                }
            }
        }
        return ads;
    }

    static private long initTimeMillis = 0L;

    /**
     * If the placement has its own map, the named view is tried first and then that map's
     * "default" entry; otherwise the "default" placement's "default" view is returned and viewName
     * is ignored. Example: placement "Home" and view "Big" look up "home" then "big", and a
     * missing "big" falls back to home's "default". A null placement throws, as does a null
     * viewName once a map is found.
     */
    public NativeInterstitialView getNativeView(String placement, String viewName) {
        Map<String, NativeInterstitialView> viewMap = nativeViews.get(placement.toLowerCase(Locale.ENGLISH));
        if (viewMap == null) {
            Map<String, NativeInterstitialView> defaultViews = nativeViews.get("default");
            return defaultViews == null ? null : defaultViews.get("default");
        } else {
            NativeInterstitialView namedView = viewMap.get(viewName.toLowerCase(Locale.ENGLISH));
            return namedView == null ? viewMap.get("default") : namedView;
        }
    }

    /**
     * Uses the same fallback rules as getNativeView, applied to container layouts.
     */
    public ContainerView.NativeAdLayout getContainerView(String placement, String viewName) {
        Map<String, ContainerView.NativeAdLayout> viewMap = containerViews.get(placement.toLowerCase(Locale.ENGLISH));
        if (viewMap == null) {
            Map<String, ContainerView.NativeAdLayout> defaultViews = containerViews.get("default");
            return defaultViews == null ? null : defaultViews.get("default");
        } else {
            ContainerView.NativeAdLayout namedView = viewMap.get(viewName.toLowerCase(Locale.ENGLISH));
            return namedView == null ? viewMap.get("default") : namedView;
        }
    }


    /**
     * synchronized together with the initialized flag means repeated or concurrent calls register
     * only one config listener.
     */
    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initTimeMillis = System.currentTimeMillis();
        Logger.info("AcbAdsInit", "AcbInterstitialAdManager  init");
        initialized = true;
		RemoteConfig.addListener(new ConfigListener() {
			@Override
			public void onConfigChanged() {
				// Config-change callbacks are posted to the ThreadManager handler, so
				// reloadConfigs runs there rather than on the notifying thread; reloadConfigs is
				// itself synchronized against getConfig.
				ThreadManager.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						provider.reloadConfigs();
					}
				});
			}
		});

        Logger.info("AcbAdsInit", "AcbInterstitialAdManager  init  end");
    }

    public void activatePlacements(String... placements) {
        Logger.info("AcbAdsInit", "AcbInterstitialAdManager  activePlacementInProcess");
        // Ensures init has run before placements are activated; if it already ran, this call
        // returns at once.
        getInstance().init(AppInfo.getApplication());
        // Null or empty varargs skip both steps and leave the provider and remote config
        // untouched.
        if (placements != null && placements.length > 0) {
            provider.setActivePlacements(placements);
            RemoteConfig.setValue("CONFIG_PLACEMENTS", placements);
        }
        Logger.info("AcbAdsInit", "AcbInterstitialAdManager  activePlacementInProcess end");

    }
}
