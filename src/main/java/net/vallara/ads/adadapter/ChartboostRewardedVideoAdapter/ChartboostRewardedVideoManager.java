/*
 * Connects the Chartboost SDK to the framework's vendor manager as one shared instance. Creating
 * it registers activity lifecycle callbacks that pass each monitored activity to a matching a_2
 * call. doInitSDK reads the app id and signature from remote config and needs a top activity. It
 * then installs one delegate whose callbacks become framework notifications keyed by location.
 * Loading checks GDPR consent on every call, and both load and show go through the
 * a_2.a(placement) check.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.AcbAds;
import net.vallara.ads.activity.ActivityFilter;
import net.vallara.ads.base.AcbVendorManager;
import net.vallara.ads.base.ActivityTracker;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.ContextUtils;
import net.vallara.ads.common.utils.Logger;

public class ChartboostRewardedVideoManager extends AcbVendorManager {
    private static ChartboostRewardedVideoManager instance = null;

    private ChartboostRewardedVideoManager() {
        super();

        //registerActivityLifecycleCallbacks
        ContextUtils.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every lifecycle callback filters on the activity's class name, so only
                // activities ActivityFilter monitors reach a_2; save-instance-state passes
                // nothing.
                String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.a(activity);
                }
            }

            public void onActivityStarted(final Activity activity) {
                final String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.b(activity);
                }
            }

            public void onActivityResumed(final Activity activity) {
                final String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.c(activity);
                }
            }

            public void onActivityPaused(Activity activity) {
                String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.d(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.e(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String className = activity.getComponentName().getClassName();
                if (ActivityFilter.getInstance().isMonitored(className)) {
                    com.chartboost.sdk.a_2.f(activity);
                }
            }
        });
    }

    /**
     * Lazily creates the single instance; the lifecycle callbacks are registered when that
     * instance is first built.
     */
    public static ChartboostRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (ChartboostRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new ChartboostRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    //implement chartboost listener
    private com.chartboost.sdk.b_2 listener = new com.chartboost.sdk.b_2() {
        // Returns true for every location.
        @Override
        public boolean i(String location) {
            return true;
        }

        @Override
        public void j(final String location) {
            // The location is checked again with a_2.a. Only a true result counts as loaded;
            // otherwise a load failure with code 0 is reported.
            if (com.chartboost.sdk.a_2.a(location)) {
                notifyAdLoaded(location);
            } else {
                notifyAdLoadFailed(location, ErrorFactory.createWithMessage(0, "Chartboost.hasRewardedVideo return false"));
            }
            Logger.info("AcbChartboostRewardedVideoManager", "didCacheRewardedVideo, location = " + location);
        }

        @Override
        public void c(String location, final com.chartboost.sdk.b.a_2.b_2 error) {
            // Reported through notifyAdFailed, with the enum constant's name as the message; error
            // must not be null, since name() is called on it.
            notifyAdFailed(location, ErrorFactory.createVendorError("ChartboostRewardedVideo", error.name()));
            Logger.info("AcbChartboostRewardedVideoManager", "didFailToLoadRewardedVideo, error = " + error.name());
        }

        @Override
        public void n(String location) {
            notifyAdDisplayed(location);
            Logger.info("AcbChartboostRewardedVideoManager", "didDisplayRewardedVideo, location = " + location);
        }

        @Override
        public void m(String location) {
            notifyAdClicked(location);
            Logger.info("AcbChartboostRewardedVideoManager", "didClickRewardedVideo, location = " + location);
        }

        @Override
        public void a(String location, int reward) {
            // The reward notification ignores the amount, which is only logged.
            notifyRewarded(location);
            Logger.info("AcbChartboostRewardedVideoManager", "didCompleteRewardedVideo, location = " + location + ", reward = " + reward);
        }

        @Override
        public void k(String location) {
            notifyAdClosed(location);
            Logger.info("AcbChartboostRewardedVideoManager", "didDismissRewardedVideo, location = " + location);
        }

        @Override
        public void l(String location) {
            // Only k sends the close notification; this callback just logs.
            Logger.info("AcbChartboostRewardedVideoManager", "didCloseRewardedVideo, location = " + location);
        }
    };

    @Override
    protected void doInitSDK(Application application, Handler handler, Runnable callback) {
        // Both values come from remote config under adAdapter/chartboostrewardedvideo with an
        // empty default, so a missing key makes init fail below.
        String appId = RemoteConfig.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appid"});
        String appSignature = RemoteConfig.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appsignature"});
        Activity activity = ActivityTracker.getTopActivity();

        boolean isAgreeGDPR = AcbAds.getInstance().isGdprConsentGranted();
        // Consent is applied before the credential check, so it is set even when init then fails.
        setGdprConsent(isAgreeGDPR);

        // A missing id, signature or top activity fails init; nothing here retries it.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature) || activity == null) {
            notifyInitFailed(handler, callback);
        } else {
            com.chartboost.sdk.a_2.a(activity, appId, appSignature);
            String className = activity.getComponentName().getClassName();
            // The top activity is also handed to the same call onActivityCreated makes, but only
            // when ActivityFilter monitors it.
            if (ActivityFilter.getInstance().isMonitored(className)) {
                com.chartboost.sdk.a_2.a(activity);
            }

            // The delegate is registered only on the success path.
            com.chartboost.sdk.a_2.a(listener);
            com.chartboost.sdk.a_2.a(false);
            notifyInitSuccess(handler, callback);
        }
    }

    @Override
    protected void doReleaseAd(final String placement, AcbVendorManager.AdListener listener) {

    }

    @Override
    protected void doCancelLoad(final String placement, AcbVendorManager.AdapterListener listener) {

    }

    @Override
    protected void doShowAd(final String placement, AcbVendorManager.AdListener listener) {
        // When the check returns false, show does nothing, so no display or failure notification
        // follows from this call.
        if (com.chartboost.sdk.a_2.a(placement)) {
            com.chartboost.sdk.a_2.c(placement);
        }

    }

    @Override
    protected void doLoadAd(final String placement, AcbVendorManager.AdapterListener listener) {
        boolean isAgreeGDPR = AcbAds.getInstance().isGdprConsentGranted();
        // Without consent every load fails at once with a vendor error. With consent, a placement
        // whose check returns true completes immediately. Otherwise a_2.b(placement) is called,
        // and the outcome arrives through the delegate's j or c callback.
        if (isAgreeGDPR) {
            if (com.chartboost.sdk.a_2.a(placement)) {
                notifyAdLoaded(placement);
            } else {
                com.chartboost.sdk.a_2.b(placement);
            }
        }else {
            notifyAdLoadFailed(placement, ErrorFactory.createVendorError("chartboost rewardedvideo", "custom is disagree GDPR!!!"));
        }
    }

    public void setGdprConsent(boolean isAgree) {
        // The flag is inverted before being passed with the context, so granted consent sends
        // false.
        com.chartboost.sdk.a_2.a(ContextUtils.getContext(), !isAgree);
    }
}
