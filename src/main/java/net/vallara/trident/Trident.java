package net.vallara.trident;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.trident.common.TridentLogger;
import net.vallara.trident.common.TridentEventDispatcher;
import net.vallara.trident.inner.TridentProvider;
import net.vallara.trident.inner.TridentInitGuard;

/**
 * Entry point of Trident which provide some general configurations.
 */
public class Trident {
    /**
     * Static and shared: each new Trident instance replaces the context used by every static call
     * and lifecycle callback.
     */
    private static Context context;

    public Trident(Context context) {
        Trident.context = context;
    }

    /**
     * Initiate Trident and register the activity lifecycle callbacks.
     *
     * @param application Host application previously created.
     */
    public static void initialize(Application application) {
        // A null application is ignored silently, with no warning logged.
        if (null == application) {
            return;
        }
        // The guard makes a second call only log a warning, so the lifecycle callbacks are
        // registered once.
        if (!TridentInitGuard.tryInitialize(application)) {
            TridentLogger.warn(" already initialize");
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Uses the static context, not the activity, so a Trident instance must exist
                // before the first activity starts or the call gets a null context.
                TridentEventDispatcher.callProvider(context, TridentProvider.getLifecycleUri(context), "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stop is sent alongside start so the provider can track when the app moves
                // between foreground and background.
                TridentEventDispatcher.callProvider(context, TridentProvider.getLifecycleUri(context), "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Log the Ad Request event.
     *
     * @param adType the type of your Ad.
     * @param adVendor the vendor of the Ad.
     * @param placementName the place where the ads shown.
     * @param adUnitId the ad unit id.
     * @param meta optional metadata of the ad.
     */
    public void logAdRequest(String adType, String adVendor, String placementName, String adUnitId, JsonObject meta) {
        // Ad events never carry a value, so EXTRA_KEY_EVENT_VALUE is never set for them.
        logAppEvent("ad_request", null, adType, adVendor, placementName, adUnitId, meta);
    }

    /**
     * Log the Ad Click event.
     *
     * @param adType        同logAdRequest
     * @param adVendor      同logAdRequest
     * @param placementName 同logAdRequest
     * @param adUnitId      同logAdRequest
     * @param meta          同logAdRequest
     */
    public void logAdClick(String adType, String adVendor, String placementName, String adUnitId, JsonObject meta) {
        logAppEvent("ad_click", null, adType, adVendor, placementName, adUnitId, meta);
    }

    /**
     * Log the Ad Show event.
     *
     * @param adType        同logAdRequest
     * @param adVendor      同logAdRequest
     * @param placementName 同logAdRequest
     * @param adUnitId      同logAdRequest
     * @param meta          同logAdRequest
     */
    public void logAdShow(String adType, String adVendor, String placementName, String adUnitId, JsonObject meta) {
        logAppEvent("ad_show", null, adType, adVendor, placementName, adUnitId, meta);
    }


    /**
     * 设置CustomerUserId
     *
     * @param customerUserId 客户的用户ID
     */
    public static void setCustomerUserId(String customerUserId) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserId);
        // Depends on the static context being set by the constructor first; a null user ID is
        // still sent as a null extra.
        TridentEventDispatcher.sendToProvider(context, TridentProvider.getUri(context), "CALL_SET_CUSTOMER_USERID", null, extras);
    }

    /**
     * 设置GDPR状态
     *
     * @param gdpr GDPR状态
     */

    public static void setGdprState(boolean gdpr) {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", gdpr);
        // Like setCustomerUserId, this goes through sendToProvider and needs the static context
        // already set.
        TridentEventDispatcher.sendToProvider(context, TridentProvider.getUri(context), "CALL_SET_GDPR", null, extras);
    }


    /**
     * Logs the event only when all ad fields are non-empty.
     *
     * @param eventName 事件名字
     * @param value     事件值，可为空
     */
    private void logAppEvent(String eventName, Double value, String adType, String adVendor, String placementName,
                             String adUnitId, JsonObject meta) {

        JsonObject normalizedMetaJson = new JsonObject();
        // All four ad fields are required; if any is null or empty the event is dropped with no
        // log, even when meta is given.
        if (TextUtils.isEmpty(adType) || TextUtils.isEmpty(adVendor) || TextUtils.isEmpty(placementName)
                || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        normalizedMetaJson.addProperty("ad_type", adType);
        normalizedMetaJson.addProperty("ad_vendor", adVendor);
        normalizedMetaJson.addProperty("ad_placement_name", placementName);
        normalizedMetaJson.addProperty("ad_unit_id", adUnitId);
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_EVENT_NAME", eventName);
        if (value != null) {
            extras.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }
        // An empty meta object is left out instead of sending an empty JSON string.
        if (meta != null && !meta.isEmpty()) {
            extras.putString("EXTRA_KEY_META_JSON", meta.toString());
        }
        // The four required fields were just added, so this is always non-empty after the check
        // above.
        if (!normalizedMetaJson.isEmpty()) {
            extras.putString("EXTRA_KEY_EXTRA_JSON", normalizedMetaJson.toString());
        }
        // Meta and the fixed ad fields travel as separate JSON strings, so a meta key never
        // overwrites an ad field.
        TridentEventDispatcher.sendToProvider(context, TridentProvider.getUri(context), "CALL_LOG_APP_EVENT", null, extras);

    }

}
