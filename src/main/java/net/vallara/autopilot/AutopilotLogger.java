/*
 * Static event-logging front end that forwards experiment, app and ad-click events to the
 * Autopilot content provider, using the context injected by Autopilot.initialize. Topic and app
 * events go through the asynchronous provider call, and ad clicks through the synchronous one.
 * Event values are optional and are left out of the call arguments when null.
 */
package net.vallara.autopilot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.util.ProviderClient;
import net.vallara.autopilot.util.TraceLog;

public class AutopilotLogger {
    /**
     * 调用Provider时使用的Context
     */
    private static Context appContext;

    /**
     * Package-private and set only from Autopilot.initialize, so logging before that passes a null
     * context to the provider calls.
     */
    static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 记录某个实验中的事件
     *
     * @param topicID 测试的实验中的topicID
     * @param event   事件Event
     */
    public static void logTopicEvent(String topicID, String event) {
        logTopicEvent(topicID, event, null);
    }

    /**
     * 记录某个实验中的事件，并记录额外附加值
     *
     * @param topicID 测试的实验中的topicID
     * @param event   事件Event
     * @param value   事件附加值
     */
    public static void logTopicEvent(String topicID, String event, Double value) {
        Bundle callArgs = new Bundle();
        // A null or empty topic is reported through TraceLog, and the event is dropped without
        // calling the provider.
        if (TextUtils.isEmpty(topicID)) {
            TraceLog.assertFail(appContext,"topicID must not be null. (topicID: " + topicID + ")");
        } else {
            callArgs.putString("EXTRA_KEY_TOPIC_ID", topicID);
            callArgs.putString("EXTRA_KEY_EVENT_NAME", event);
            // A null value is omitted from the arguments rather than sent as zero.
            if (value != null) {
                callArgs.putDouble("EXTRA_KEY_EVENT_VALUE", value);
            }
            ProviderClient.callProviderAsync(appContext,
                    AutopilotProvider.getProviderUri(appContext),
                    "CALL_LOG_TOPIC_EVENT", null, callArgs);
        }
    }

    /**
     * 记录不绑定实验的应用内通用事件
     *
     * @param eventName 事件名
     */
    public static void logAppEvent(String eventName) {
        logAppEvent(eventName, null);
    }

    /**
     * 记录不绑定实验的应用内通用事件，并追加事件值
     *
     * @param eventName 事件名
     * @param value     附加值
     */
    public static void logAppEvent(String eventName, Double value) {
        // No validation happens here: a null or empty event name is passed straight through to the
        // provider.
        Bundle callArgs = new Bundle();
        callArgs.putString("EXTRA_KEY_EVENT_NAME", eventName);
        if (value != null) {
            callArgs.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }
        ProviderClient.callProviderAsync(appContext,
                AutopilotProvider.getProviderUri(appContext),
                "CALL_LOG_APP_EVENT", null, callArgs);
    }

    /**
     * 记录广告点击事件
     * @param adType 广告类型
     * @param network 广告网路
     */
    public static void logAdClick(AdType adType, String network) {
        String adTypeStr = "";
        // Maps each AdType to its click event key; all four constants are covered, so the empty
        // initial string is never sent, and a null adType throws NullPointerException at the
        // switch.
        switch (adType) {
            case NativeAds:
                adTypeStr = "ad_click_native";
                break;
        case InterstitialAds:
                adTypeStr = "ad_click_interstitial";
                break;
        case RewardedVideoAds:
                adTypeStr = "ad_click_rewarded_video";
                break;
        case BannerAds:
                adTypeStr = "ad_click_banner";
                break;
        }
        Bundle callArgs = new Bundle();
        callArgs.putString("EXTRA_KEY_AD_TYPE", adTypeStr);
        callArgs.putString("EXTRA_KEY_AD_NETWORK", network);
        ProviderClient.callProvider(appContext,
                AutopilotProvider.getProviderUri(appContext),
                "CALL_LOG_AD_CLICK", null, callArgs);
    }

    public enum AdType{
        NativeAds,
        InterstitialAds,
        RewardedVideoAds,
        BannerAds
    }
}
