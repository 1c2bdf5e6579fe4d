/*
 * Static entry point for the Autopilot experiment client in the app process. initialize does its
 * work once per process: it reads the given config file, enables or starts the assist service,
 * gives AutopilotLogger its context, and forwards activity start and stop to a content provider.
 * It also triggers runtime init and a first remote config request. Variation reads go through the
 * same provider with a synchronous call, and the typed getters fall back to the caller's default
 * on a null result or an error. Every call depends on appContext, which only initialize sets.
 */
package net.vallara.autopilot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.AssistGate;
import net.vallara.autopilot.core.AutopilotAssistService;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.ConfigReader;
import net.vallara.autopilot.core.ConfigStore;
import net.vallara.autopilot.util.AutopilotLog;
import net.vallara.autopilot.util.ProviderClient;
import net.vallara.autopilot.util.SystemUtils;
import net.vallara.autopilot.util.TraceLog;

/**
 * Autopilot接口类
 */
public class Autopilot {
    /**
     * Null until initialize runs; it also serves as the already-initialized flag.
     */
    private static Context appContext;

    /**
     * 初始化AutoPilot。
     * @param configFileName 配置文件名
     */
    public static void initialize(Application application, String configFileName) {
        String logStr = "SafeBox Log AutopilotConfig initialize  :" + System.currentTimeMillis();
        TraceLog.logMultiline(logStr);
        // Debug logging is switched on before the repeat-init check, so it happens on every call
        // in a debuggable app.
        if (SystemUtils.isDebuggable(application.getApplicationContext())) {
            // test模式下打开测试开关
            AutopilotLog.setEnabled(true);
            AutopilotLog.setDebugConfig(application.getApplicationContext(), true, true, true);
        }
        TraceLog.logMultiline("AutoPilot initialize，configFileName=" + configFileName);
        // appContext is set before the empty-name check, so an initialize with no config name
        // still counts as done and any later call with a name is ignored.
        if (appContext != null) {
            TraceLog.logMultiline("AutoPilot has inited.");
            return;
        }
        appContext = application.getApplicationContext();
        // An empty config name stops the assist service and skips everything else, including
        // lifecycle forwarding and the AutopilotLogger context.
        if (TextUtils.isEmpty(configFileName)) {
            AutopilotAssistService.stopAssistService(appContext);
            return;
        }
        JsonObject jsonObject = ConfigReader.read(appContext, configFileName);
        boolean is_start_service = true;
        // When the key is absent, is_start_service defaults to true.
        if (jsonObject.has("is_start_service")) {
            is_start_service = jsonObject.get("is_start_service").getAsBoolean();
        }
        AssistGate.setServiceEnabled(application, is_start_service);
        if (is_start_service) {
            AutopilotAssistService.startAssistService(appContext);
        }

        ConfigStore.configFileName = configFileName;

        // 将AutopilotLogger需要的信息，接口Context注入
        AutopilotLogger.setContext(appContext);

        // Only start and stop are forwarded to the activity provider URI; the other callbacks do
        // nothing.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                ProviderClient.callProvider(appContext,
                        AutopilotProvider.getActivityProviderUri(appContext),
                        "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                ProviderClient.callProvider(appContext,
                        AutopilotProvider.getActivityProviderUri(appContext),
                        "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // The runtime init call is made only from the main process.
        if (SystemUtils.isMainProcess(appContext)) {
            ProviderClient.callProvider(appContext, AutopilotProvider.getProviderUri(appContext),
                    "CALL_RTOT_INIT", null, null);
        }
        // The flag is marked before the default remote config request, so the request is issued
        // only while AssistGate reports not started.
        if(!AssistGate.isStarted(appContext)) {
            AssistGate.markStarted(appContext);
            ProviderClient.callProvider(appContext, AutopilotProvider.getProviderUri(appContext),
                    "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);
        }
    }

    /**
     * 判断是否已经启动，
     * @return true：已经启动，false：未启动
     */
    public static boolean isStarted() {
        // Delegates to AssistGate with appContext, which is still null before initialize.
        return AssistGate.isStarted(appContext);
    }

    /**
     * 获取Variation的String类型值
     */
    public static String getString(String topicId, String variationName, String defaultString) {
        // A non-null variation replaces the default; a value that is not a String throws
        // ClassCastException before the assignment, which is reported, and the default is
        // returned.
        try {
            Object ret = getVariation(topicId, variationName);
            if (null != ret) {
                defaultString = (String) ret;
            }
        } catch (Exception e) {
            TraceLog.assertFail(appContext,"getStringToTestNow err occur, topicID:" + topicId
                + " variationName:" + variationName + " msg:" + e.toString());
        }
        return defaultString;
    }

    /**
     * 获取Variation的boolean类型值
     */
    public static boolean getBoolean(String topicId, String variationName, boolean defaultBoolean) {
        // Boolean values are used as they are; strings count as true only if they equal "true"
        // after trimming and ignoring case, so " TRUE " gives true and "yes" gives false. Any
        // other type keeps the default.
        try {
            Object ret = getVariation(topicId, variationName);
            if (null != ret) {
                if (ret instanceof Boolean) {
                    defaultBoolean = (Boolean) ret;
                } else if (ret instanceof String) {
                    defaultBoolean = "true".equalsIgnoreCase(((String) ret).trim());
                }
            }
        } catch (Exception e) {
            TraceLog.assertFail(appContext,"getBooleanToTestNow err occur, topicID:" +
                    topicId+ " variationName:" + variationName + " msg:" + e.toString());
        }
        return defaultBoolean;
    }

    private static Object getVariation(String topicId, String variationName) {
        Object value = null;
        // Makes a synchronous provider call keyed by topic and variation name. A failed call or a
        // null result Bundle throws inside the try and leaves value null, and an assertion message
        // returned by the provider is forwarded to TraceLog.
        try {
            Bundle callArgs = new Bundle();
            callArgs.putString("EXTRA_KEY_TOPIC_ID", topicId);
            callArgs.putString("EXTRA_KEY_VARIATION_NAME", variationName);
            Bundle result = ProviderClient.callProvider(appContext,
                    AutopilotProvider.getProviderUri(appContext),
                    "CALL_GET_VARIATION_TO_TEST_NOW",
                    null, callArgs);
            value = result.getSerializable("CALL_GET_VARIATION_TO_TEST_NOW");
            if (!TextUtils.isEmpty(result.getString("AUTOPILOT_ASSERT_ERROR"))) {
                TraceLog.assertFail(appContext,result.getString("AUTOPILOT_ASSERT_ERROR"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.assertFail(appContext," Autopilot-Variation  fail topicID=" + topicId +
                    " variationName=" + variationName + " exception:" + e.getMessage());
        }
        AutopilotLog.logVerbose("Autopilot-Variation"," topicID=" + topicId +
                " variationName=" + variationName + " value=" + value);
        return value;
    }
}
