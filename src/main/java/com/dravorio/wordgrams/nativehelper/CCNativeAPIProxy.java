/*
 * Exposes a flat set of static entry points that forward to native services. Most calls are passed
 * on to the NativeAPI singleton. Facebook calls go to FBHelper, which later answers through
 * NativeAPI.callPlatformJS rather than through return values. Downloads go to NativeDownloader,
 * and local notifications go to LocalNotification. Config lookups, analytics and device queries
 * are handled here directly. Most return values are converted to strings (JSON text,
 * "true"/"false" or decimal numbers), so callers only have to handle strings, apart from the two
 * boolean queries.
 */
package com.dravorio.wordgrams.nativehelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormerio.app.analytics.ConsentAnalyticsHandler;
import com.tormerio.app.version.AppVersionUtils;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.util.Logger;
import com.dravorio.wordgrams.LocalNotification;
import com.dravorio.wordgrams.loggers.GALogUtil;
import com.dravorio.wordgrams.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CCNativeAPIProxy {

    public static String onJSInited() {
        return NativeAPI.sharedInstance().onJSInited();
    }

    public static void playFullScreenAd(final String placementName) {
        NativeAPI.sharedInstance().playFullScreenAd(placementName);
    }

    public static void showRewardedVideo() {
        Logger.debug("show Video Ad here");
        NativeAPI.sharedInstance().playVideoAd();
    }


    public static void setBannerADVisibilityWithAnimated(String visibility, String animated) {
        // Only the exact string "0" hides the banner; any other value, such as "1" or "", shows
        // it.
        if (visibility.equals("0"))
            NativeAPI.sharedInstance().hideExpressAd("banner");
        else
            NativeAPI.sharedInstance().showExpressAd("banner");
    }

    public static boolean isFirstSessionSinceInstallation() {
        return new AppVersionUtils().isInnerFlagSet();
    }

    public static void showExpressAd(final String placementName) {
        NativeAPI.sharedInstance().showExpressAd(placementName);
    }

    // Analytics
    public static void logEventWithJSON(final String event, final String body) {
        // Every top-level JSON value is stored as its toString text. A body such as
        // {"level":3,"mode":"daily"} becomes level="3" and mode="daily", and a nested object
        // becomes its JSON text.
        Map<String, String> paramMap = new HashMap<>();
        // A null or empty body skips parsing, and the event is sent with no parameters.
        if (body != null&&body.length()>0) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    if (value != null) {
                        paramMap.put(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                // If the body is malformed, the error is logged and the event is still sent, with
                // an empty parameter map.
                Logger.error(e.toString());
            }
        }
        ConsentAnalyticsHandler.logEvent(event, paramMap);
    }

    public static void logEvent(String event) {
        NativeAPI.sharedInstance().logEvent(event);
    }

    /**
     * GA values arrive as text and are parsed to a Long. "42" becomes 42. A null, empty or
     * unparseable value such as "4x2" is sent as null, and the last case is also logged.
     */
    public static void logGAEvent(String category, String action, String label,String value) {
        Long valueLong = null;
        if (!TextUtils.isEmpty(value)){
            try {
                valueLong= Long.parseLong(value);
            } catch (NumberFormatException ex) {
                Logger.error("Error parsing GA parameter " + value);
            }
        }
        GALogUtil.logGameEvent(category, action, label, valueLong);
    }

    public static void logFBEvent(String event) {
        ConsentAnalyticsHandler.logFacebookEvent(event);
    }

    public static void showQuitApplicationWarning() {
        NativeAPI.sharedInstance().showQuitApplicationWarning();
    }



    public static String getLuaValue(String key) {
        return NativeAPI.sharedInstance().getLuaValue(key);
    }

    public static void quitApplication() {
        NativeAPI.sharedInstance().quitApplication();
    }


    public static String locale() {
        // Uses Locale.toString, so the result looks like "en_US", or "en" when no country is set.
        return Locale.getDefault().toString();
    }

    public static String getSystemApiLevel() {
        // The API level becomes decimal text, for example "28".
        return "" + Build.VERSION.SDK_INT;
    }

    public static String getConfigList(String key) {
        // Dots split the key into path segments, so "ads.banner.ids" becomes
        // ["ads","banner","ids"]. The dot is escaped because split takes a regular expression.
        List list = ConfigManager.getList(key.split("\\."));
        // Gson serializes the list to a JSON array, and a null result becomes the text "null".
        String s = new Gson().toJson(list);
        Logger.debug("getConfigList("+key+") " + s);
        return s;
    }

    public static String getConfigMap(String key) {
        // Uses the same dotted-path rule as getConfigList, but the result is a map serialized to a
        // JSON object.
        Map map = ConfigManager.getMap(key.split("\\."));
        String s = new Gson().toJson(map);
        Logger.debug(s);
        return s;
    }

    public static String getConfigString(String key) {
        return ConfigManager.getString(key.split("\\."));
    }

    public static String getConfigInt(String key) {
        // The int result is appended to "" so the caller gets decimal text.
        return ConfigManager.getInt(0, key.split("\\.")) + "";
    }

    public static String getConfigBoolean(String key) {
        // Returns the literal strings "true" or "false" instead of a boolean.
        return ConfigManager.getBoolean(key.split("\\.")) ? "true" : "false";
    }

    public static String getAudienceInfo() {
        return NativeAPI.sharedInstance().getAudienceInfo();
    }

    public static String getDeviceId() {
        return NativeAPI.sharedInstance().getDeviceId();
    }

    public static void reportJSError(String msg) {
        NativeAPI.sharedInstance().reportJSError(msg);
    }

    /**
     * Reports the active network as "wwan" for mobile data or "wifi" for Wi-Fi. It returns "" when
     * there is no context, no connectivity service or no active network, and also for other
     * network types.
     */
    public static String networkStatus() {
        Context context = NativeAPI.sharedInstance().getContext();
        ConnectivityManager connectivityManager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String res = "";
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    res = "wwan";
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    res = "wifi";
                }
            }
        }
        return res;
    }

    public static void downloadURL(String url, String path, boolean unpack) {
        // The download itself, including any unpacking when unpack is true, is carried out by the
        // NativeDownloader singleton.
        NativeDownloader.getInstance().downloadURL(url, path, unpack);
    }

    public static void shareApp() {
        NativeAPI.sharedInstance().shareApp();
    }

    public static void sendEmail() {
        NativeAPI.sharedInstance().sendEmail();
    }

    public static void loginFB(final String invite) {
        // The login result comes back later through the onLoginFBAccount JavaScript callback that
        // FBHelper sends, not through this call.
        FBHelper.login(invite);
    }

    public static void loginWithAccessToken(final String jsontoken) {
        FBHelper.loginWithAccessToken(jsontoken);
    }

    public static void sendDataToFB(final String param) {
        FBHelper.sendDataToFB(param);
    }

    public static void restoreDataFromFB(final String param) {
        // The restored data comes back through the onRestoreDataFinished callback that FBHelper
        // sends from a background thread.
        FBHelper.restoreDataFromFB(param);
    }

    public static void logoutFB() {
        FBHelper.logout();
    }

    public static void jump2market() {

        Utils.jump2market();
    }

    public static void localNotification(String params) {
        LocalNotification.localNotification(params);
    }

    public static void clearLocalNotification() {
        LocalNotification.clearLocalNotification();
    }

    public static boolean hasCachedAd(String placement) {
        return NativeAPI.sharedInstance().hasCachedAd(placement);
    }

    public static void dismissSplashView() {
        NativeAPI.sharedInstance().dismissSplashView();
    }

    public static String getPackageName() {
        return NativeAPI.sharedInstance().getPackageName();
    }

    public static void purchase(String productId) {
        NativeAPI.sharedInstance().purchase(productId);
    }

    public static void restorePurchase(String transactionId) {
        NativeAPI.sharedInstance().restore(transactionId);
    }

    public static void removePurchaseListener() {
        NativeAPI.sharedInstance().removePurchaseListener();
    }

}
