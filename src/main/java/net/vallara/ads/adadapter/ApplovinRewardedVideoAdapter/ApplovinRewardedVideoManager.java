/*
 * Bridges the AppLovin SDK to the framework's vendor manager for rewarded video. One process-wide
 * instance is shared by the adapter, which loads, and the ad, which shows. SDK objects are created
 * lazily per placement and cached, so load and show for the same placement act on the same object.
 * doLoadAd reports a load either at once or through a callback that turns numeric failure codes
 * into names. doShowAd plays only when the ready check passes and turns playback, display, hide
 * and click callbacks into framework notifications by placement. Consent is applied at init and
 * whenever setGdprConsent is called.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Application;
import android.os.Handler;

import com.applovin.adview.c_2;
import com.applovin.c.d;
import com.applovin.c.j;
import com.applovin.c.n;
import com.applovin.c.o;

import java.util.HashMap;
import java.util.Map;

import net.vallara.AcbAds;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.common.utils.ContextUtils;
import net.vallara.ads.common.utils.Logger;

public class ApplovinRewardedVideoManager extends AcbVendorManager {
    private static ApplovinRewardedVideoManager instance = null;
    /**
     * Cached SDK objects keyed by placement name; getAd adds entries and nothing in this class
     * removes them.
     */
    private Map<String, c_2> ads = new HashMap<String, c_2>();

    protected ApplovinRewardedVideoManager() {
        super();
    }

    /**
     * Lazily creates the single instance; the inner null check stops two threads that both saw
     * null from each building one.
     */
    public static ApplovinRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (ApplovinRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new ApplovinRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached object for a placement, creating and storing it on the first request; a
     * second call with the same name returns that same object.
     */
    private c_2 getAd(String placementName) {
        c_2 ad = ads.get(placementName);
        if (ad == null) {
            ad = c_2.a(placementName, o.c(ContextUtils.getContext()));
            ads.put(placementName, ad);
        }
        return ad;
    }

    @Override
    protected void doInitSDK(Application application, Handler handler, Runnable callback) {
        o.b(application.getApplicationContext());
        // The framework's current consent is applied during init, and success is then reported
        // with no failure path in this method.
        boolean isAgreeGDPR = AcbAds.getInstance().isGdprConsentGranted();
        setGdprConsent(isAgreeGDPR);
        notifyInitSuccess(handler, callback);
    }

    @Override
    protected void doLoadAd(final String placement, AcbVendorManager.AdapterListener listener) {
        // If the check on the cached object returns true, loaded is reported at once and no
        // callback is registered; otherwise the anonymous callback below reports the outcome.
        boolean isAdReady = getAd(placement).a();
        if (isAdReady) {
            notifyAdLoaded(placement);
        } else {
            getAd(placement).a(new d() {
                @Override
                public void a(int errorCode) {
                    // Codes not listed keep this default name. For example, 204 becomes NO_FILL,
                    // while 7 falls to default and is reported as UNSPECIFIED_ERROR, the same as
                    // -1.
                    String message = "UNSPECIFIED_ERROR";
                    switch (errorCode) {
                        case -500:
                            message = "INCENTIVIZED_SERVER_TIMEOUT";
                            break;
                        case -103:
                            message = "NO_NETWORK";
                            break;
                        case -102:
                            message = "FETCH_AD_TIMEOUT";
                            break;
                        case 204:
                            message = "NO_FILL";
                            break;
                        case -6:
                            message = "UNABLE_TO_RENDER_AD";
                            break;
                        case -22:
                            message = "SDK_DISABLED";
                            break;
                        case -7:
                            message = "INVALID_ZONE";
                            break;
                        case -800:
                            message = "INVALID_RESPONSE";
                            break;
                        case -300:
                            message = "INCENTIVIZED_NO_AD_PRELOADED";
                            break;
                        case -400:
                            message = "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
                            break;
                        case -600:
                            message = "INCENTIVIZED_USER_CLOSED_VIDEO";
                            break;
                        case -702:
                            message = "NATIVE_AD_IMPRESSION_ALREADY_TRACKED";
                            break;
                        case -201:
                            message = "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
                            break;
                        case -200:
                            message = "UNABLE_TO_PRECACHE_RESOURCES";
                            break;
                        case -202:
                            message = "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
                            break;
                        case -700:
                            message = "UNABLE_TO_PREPARE_NATIVE_AD";
                            break;
                        case -8:
                            message = "INVALID_AD_TOKEN";
                            break;
                        case -1:
                            message = "UNSPECIFIED_ERROR";
                            break;
                        case -900:
                            message = "INVALID_URL";
                            break;
                        case -5001:
                            message = "MEDIATION_ADAPTER_LOAD_FAILED";
                            break;
                        case -5002:
                            message = "MEDIATION_ADAPTER_LOAD_FAILED_ON_RENDER";
                            break;
                        case -5003:
                            message = "MEDIATION_ADAPTER_RENDER_NOT_READY_AD";
                            break;
                        case -5102:
                            message = "MEDIATION_ADAPTER_IMMEDIATE_TIMEOUT";
                            break;
                        case -5101:
                            message = "MEDIATION_ADAPTER_TIMEOUT";
                            break;
                        case -5103:
                            message = "MEDIATION_ADAPTER_DISABLED";
                            break;
                        case -5104:
                            message = "MEDIATION_ADAPTER_READY_AD";
                            break;
                        default:
                            break;
                    }

                    // The vendor error carries only the mapped name, not the numeric code.
                    notifyAdLoadFailed(placement, ErrorFactory.createVendorError("ApplovinRewardedVideo", message));
                }

                @Override
                public void a(com.applovin.c.a_2 ad) {
                    Logger.info("AcbApplovinRewardedVideoManager", "AppLovin Rewarded Video Ad received");
                    // Loaded is reported by placement; the ad object passed in is not used.
                    notifyAdLoaded(placement);
                }
            });
        }
    }

    /**
     * Release and cancel do nothing here, so the cached object stays in the map and is reused by
     * the next load or show of that placement.
     */
    @Override
    protected void doReleaseAd(final String placement, AcbVendorManager.AdListener listener) {

    }

    @Override
    protected void doCancelLoad(final String placement, AcbVendorManager.AdapterListener listener) {

    }

    @Override
    protected void doShowAd(final String placement, AcbVendorManager.AdListener listener) {

        // When the ready check is false, nothing is shown and no callback is attached, so this
        // call produces no display, close or failure notification.
        boolean isAdReady = getAd(placement).a();
        if (isAdReady) {
            // The listener's audio setting is negated before being passed on. The listener must be
            // an AdEvent, or the cast throws ClassCastException.
            o.c(ContextUtils.getContext()).c().c(!((AdEvent) listener).isAudioEnabled());
            // The second argument is null; three callback objects follow, for playback, for
            // display and hide, and for clicks.
            getAd(placement).a(ContextUtils.getContext(), null, new j() {
                @Override
                public void a(com.applovin.c.a_2 ad, double percent, boolean completed) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "videoPlaybackEnded, percent = " + percent);
                    // The reward fires only when the playback-end callback reports completion. The
                    // percent is only logged, so a partly watched video earns nothing.
                    if (completed) {
                        notifyRewarded(placement);
                    }
                }

                @Override
                public void c(com.applovin.c.a_2 ad) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "videoPlaybackBegan");
                }
            }, new com.applovin.c.c_2() {
                @Override
                public void b(com.applovin.c.a_2 ad) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "adDisplayed");
                    notifyAdDisplayed(placement);
                }

                @Override
                public void a_(com.applovin.c.a_2 ad) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "adHidden");
                    notifyAdClosed(placement);
                }
            }, new com.applovin.c.b_2() {
                @Override
                public void a(com.applovin.c.a_2 ad) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "adClicked");
                    notifyAdClicked(placement);
                }
            });
        }
    }

    /**
     * Passes the consent flag unchanged to n.a along with the shared context. It is called during
     * init and from the adapter's updateGdprConsentGranted.
     */
    public void setGdprConsent(boolean isAgree) {
        n.a(isAgree, ContextUtils.getContext());
    }
}
