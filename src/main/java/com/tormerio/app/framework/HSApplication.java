/*
 * Serves as the app's Application subclass. In attachBaseContext it stores the static context, has
 * ApplicationHelper record this launch, and parses the current, first and last launch records into
 * LaunchInfo objects. onCreate then sets the installation UUID and initializes shared modules.
 * Only in the main process does it also set up push, alerts, analytics and an activity counter
 * that decides when AppsFlyer publishing starts. GDPR consent is pushed to the linked libraries at
 * start and again on each GdprManager change, and the customer user ID is forwarded when it
 * arrives asynchronously.
 */
package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.alerts.impl.AlertsManager;
import com.tormerio.app.analytics.AnalyticsRouter;
import com.tormerio.app.analytics.ConsentAnalyticsHandler;
import com.tormerio.app.framework.inner.InnerModuleInitializer;
import com.tormerio.app.push.impl.PushManager;
import com.tormerio.app.testAlert.TestAlertManager;
import com.tormerio.commons.analytics.publisher.AppsFlyerPublisher;
import com.tormerio.commons.config.ConfigReader;
import com.tormerio.commons.events.EventCenter;
import com.tormerio.commons.util.Logger;
import com.tormerio.commons.util.MainProcessInitializer;
import com.tormerio.commons.util.PrefManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.vallara.apevent.AcbAPEvent;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.h5game.AcbH5GameManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can override getConfigFileName to choose the config file that attachBaseContext
 * passes to ApplicationHelper.init.
 */
public class HSApplication extends Application {

    /**
     * Set from Logger.isDebugEnabled() only at the end of attachBaseContext, so it reads false
     * before that.
     */
    public static boolean isDebugging = false;
    /**
     * Assigned in attachBaseContext. setContext only fills it while it is still null, so an
     * existing value is never replaced.
     */
    private static Context context;

    //config
    public static String configFileName;

    // uuid
    private static String installationUUID = null;

    /**
     * Boxed so that null can mean not yet computed. isMainProcess caches its first answer here.
     */
    private static Boolean isMainProcess;
    /**
     * Cached by getProcessName only when the lookup returns a non-empty name.
     */
    private static String processName;

    /**
     * Counts activities created and not yet destroyed in this process. Only the main-process
     * lifecycle callbacks change it.
     */
    private int actCount = 0;

    public static interface CustomerUserIdCallback {
        public void onCustomerUserIdReady(String customerUserId);
    }

    /**
     * The ID is not returned here; CustomerUserIdHelper.getAsync reports it later through the
     * callback.
     */
    public static void getCustomerUserID(final CustomerUserIdCallback callback) {
        net.vallara.common.utils.CustomerUserIdHelper.getAsync(callback);
    }

    /**
     * Unlike getCustomerUserID, this returns the ID directly from CustomerUserIdHelper.get.
     */
    public static String getCustomerUserIDInWorkThread() {
        return net.vallara.common.utils.CustomerUserIdHelper.get();
    }

    // app launch info
    public static class LaunchInfo {
        public int launchId;
        public int appVersionCode;
        public String appVersion;
        public String osVersion;

        /**
         * These keys are shared by fromJson and toString, so a written record parses back the same
         * way.
         */
        private static String launchIdKey = "launchId";
        private static String appVersionCodeKey = "appVersionCode";
        private static String appVersionKey = "appVersion";
        private static String osVersionKey = "osVersion";

        /**
         * Returns null for a null or empty string, or when launchId, appVersion or osVersion is
         * missing or has the wrong type, because getInt and getString then throw. Only
         * appVersionCode is optional and falls back to -1. For example,
         * {"launchId":3,"appVersion":"2.1.3","osVersion":"9"} gives launchId 3 and appVersionCode
         * -1.
         */
        static LaunchInfo fromJson(String json) {
            LaunchInfo ret = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ret = new LaunchInfo();
                    ret.launchId = jsonObject.getInt(launchIdKey);
                    ret.appVersionCode = jsonObject.optInt(appVersionCodeKey, -1);
                    ret.appVersion = jsonObject.getString(appVersionKey);
                    ret.osVersion = jsonObject.getString(osVersionKey);
                } catch (JSONException e) {
                    ret = null;
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            // Writes the same four keys fromJson reads. An empty string comes back if
            // JSONObject.put throws.
            String ret = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(launchIdKey, launchId);
                jsonObject.put(appVersionCodeKey, appVersionCode);
                jsonObject.put(appVersionKey, appVersion);
                jsonObject.put(osVersionKey, osVersion);

                ret = jsonObject.toString();
            } catch (JSONException e) {
            }
            return ret;
        }
    }

    /**
     * All three are filled once in attachBaseContext. Each can be null when the helper returns
     * empty or incomplete JSON.
     */
    private static LaunchInfo currentLaunchInfo;
    private static LaunchInfo lastLaunchInfo;
    private static LaunchInfo firstLaunchInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // getProcessName can fall back to ActivityManager, which uses the context set in
        // attachBaseContext.
        Logger.log("HSApplication", "Application onCreate start, process name = " + HSApplication.getProcessName());
        net.vallara.common.utils.ApplicationHelper.onApplicationCreate(this);

        instance = this;

        // Uses the stored context for PrefManager, so it depends on attachBaseContext having run.
        initInstallationUUID();

        FrameworkInitializer.initialize();

        // GdprManager is initialized before updateHSLibGdprConsentGranted and addListener below
        // read and watch its state.
        GdprManager.initialize(); // initialize GdprManager

        // Calls into optional libraries catch Throwable, so a missing class or a failing init does
        // not abort application start-up.
        try {
            AcbAPEvent.initialize(this);
        } catch (Throwable e) {
        }

        try {
            // A Trident instance is created and discarded before the static call. The same pattern
            // comes before every static Trident call in this class.
            new net.vallara.trident.Trident(getContext());
            net.vallara.trident.Trident.initialize(this);
        } catch (Throwable e) {
        }

        // This block runs only when the process name equals the package name or cannot be found.
        // Other processes skip push, alerts, analytics and H5 game setup.
        if (isMainProcess()) {
            PushManager.initialize();

            AlertsManager.initialize();

            TestAlertManager.getInstance().initialize();

            AnalyticsRouter.getInstance().initialize();

            MainProcessInitializer.initialize();

            // registerActivityLifecycleCallbacks needs API 14, so on older devices AppsFlyer is
            // not started from here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // actCount is 0 when no created activity is still alive. So this runs for
                        // the first activity and again after every activity has been destroyed.
                        if (actCount == 0) {
                            // The sampling decision is made once and stored, and later launches
                            // reuse it. For example, with FlyerSendProbability 30 (default 100),
                            // rand in 0..99 passes only when it is below 30.
                            if (!PrefManager.getInstance().contains(SHOULD_SEND_APPS_FLYER_TRACKING)) {
                                Random random = new Random(System.currentTimeMillis());
                                int rand = random.nextInt(100);
                                int prob = ConfigReader.getInteger(100, new String[]{"libCommons", "Analytics", "FlyerSendProbability"});
                                PrefManager.getInstance().setBoolean(SHOULD_SEND_APPS_FLYER_TRACKING, rand < prob ? true : false);
                            }


                            // The default of true matters only when the key is absent, which the
                            // block above prevents.
                            if (PrefManager.getInstance().getBoolean(SHOULD_SEND_APPS_FLYER_TRACKING, true)) {
                                AppsFlyerPublisher.start(HSApplication.context);
                            }
                        }
                        actCount++;
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // Pairs with the increment in onActivityCreated, so the count returns to 0
                        // once every activity is destroyed.
                        actCount--;
                    }
                });
            }

            try {
                AcbH5GameManager.initialize(this);
            } catch (Throwable e) {
            }

            Logger.logUntagged("main process application created");

        }

        // Pushes the current consent state once at start. The listener below repeats this on each
        // change.
        updateHSLibGdprConsentGranted();
        GdprManager.addListener(new GdprManager.GdprListener() {
            @Override
            public void onStateChanged(GdprManager.GdprState oldState, GdprManager.GdprState newState) {
                Logger.log("HSGDPR", "HSApplication onGDPRStateChanged oldState=" + oldState + " newState=" + newState + " process=" + getProcessName());

                // Starting or stopping AppsFlyer and consent analytics happens only in the main
                // process. Every process still refreshes the library consent flags at the end.
                if (HSApplication.isMainProcess()) {
                    if (newState == GdprManager.GdprState.ACCEPTED) {
                        // Starts AppsFlyer on acceptance whatever the stored sampling flag says.
                        AppsFlyerPublisher.start(HSApplication.getContext());

                        ConsentAnalyticsHandler.onConsentAccepted();

                    } else if (newState == GdprManager.GdprState.DECLINED) {
                        AppsFlyerLib.getInstance().stopTracking(true, HSApplication.getContext());

                        ConsentAnalyticsHandler.onConsentDeclined();
                    }
                }

                updateHSLibGdprConsentGranted();
            }
        });

        InnerModuleInitializer.initialize();

        // Posted only after all the initializers above have been called.
        EventCenter.post("HS_APPLICATION_CREATED");

        // Forwards the ID to APEvent, the Autopilot provider and Trident. Each has its own try, so
        // one failure does not skip the others.
        getCustomerUserID(new CustomerUserIdCallback() {
            @Override
            public void onCustomerUserIdReady(String customerUserId) {
                try {
                    AcbAPEvent.setCustomerUserId(customerUserId);
                } catch (Throwable e) {
                }

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserId);
                    net.vallara.autopilot.util.ProviderClient.callProvider(context, AutopilotProvider.getProviderUri(context), "CALL_SET_CUSTOMER_USERID", null, bundle);
                } catch (Throwable e) {
                }

                try {
                    new net.vallara.trident.Trident(HSApplication.getContext());
                    net.vallara.trident.Trident.setCustomerUserId(customerUserId);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Autopilot and H5 game are updated only in the main process. APEvent and AcbAds are updated
     * in every process.
     */
    private void updateHSLibGdprConsentGranted() {
        if (HSApplication.isMainProcess()) {
            updateAutopilotGdprConsentGranted();
            updateH5GameGdprConsentGranted();
        }
        updateAPEventGdprConsentGranted();
        updateAcbAdsGdprConsentGranted();
    }

    /**
     * Unlike the other updaters, this one also reports the UNKNOWN state. For example, DECLINED
     * for a GDPR user gives gdprUser 4 and gdprGranted 2, while UNKNOWN gives 6 and 3.
     */
    private void updateAcbAdsGdprConsentGranted() {
        GdprManager.GdprState state = GdprManager.getState();
        // gdprUser: 6 unknown state, 4 GDPR user, 5 not a GDPR user
        final int gdprUser = (state == GdprManager.GdprState.UNKNOWN) ? 6 :
                (GdprManager.isGdprUser() ? 4 : 5);
        // gdprGranted: 1 accepted, 2 declined, 3 otherwise
        final int gdprGranted = (state == GdprManager.GdprState.ACCEPTED) ?
                1 :
                (state == GdprManager.GdprState.DECLINED ? 2 : 3);
        // The two values are final so the anonymous Runnable can capture them for
        // LibraryGuard.run.
        net.vallara.common.utils.LibraryGuard.run(new Runnable() {
            @Override
            public void run() {
                net.vallara.AcbAds.getInstance().setGdprInfo(gdprUser, gdprGranted);
                Logger.log("HSGDPR", "AcbAds setGdprInfo->gdprUser=" + gdprUser + ", gdprGranted=" + gdprGranted);
            }
        }, "AcbAds not found", "AcbAds should be upgraded to support GDPR");
    }

    /**
     * Only ACCEPTED or DECLINED is sent; any other state returns without calling Autopilot. The
     * flag is written twice: through the Autopilot provider call, and into the PREFS_AUTO_PILOT
     * preferences through PreferenceProvider.
     */
    private static void updateAutopilotGdprConsentGranted() {
        GdprManager.GdprState state = GdprManager.getState();
        boolean granted;
        if (state == GdprManager.GdprState.ACCEPTED) {
            granted = true;
        } else if (state == GdprManager.GdprState.DECLINED) {
            granted = false;
        } else {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", granted);
            net.vallara.autopilot.util.ProviderClient.callProvider(context, AutopilotProvider.getProviderUri(context), "CALL_SET_GDPR", null, bundle);
        } catch (Throwable e) {
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_FILE_NAME", "PREFS_AUTO_PILOT");
            bundle.putString("EXTRA_KEY", "prefs_key_is_gdpr_consent_granted");
            bundle.putBoolean("EXTRA_VALUE", granted);
            // The provider authority is this app's package name followed by the PreferenceProvider
            // class name.
            net.vallara.autopilot.util.ProviderClient.callProvider(context, Uri.parse("content://" + context.getPackageName() + "." + "net.vallara.autopilot.PreferenceProvider"), "METHOD_PUT_BOOLEAN", null, bundle);
        } catch (Throwable e) {
        }
    }

    /**
     * Uses the same ACCEPTED/DECLINED filter. The flag goes to APEvent and to Trident through
     * separate LibraryGuard calls, so one missing library does not block the other.
     */
    private static void updateAPEventGdprConsentGranted() {
        GdprManager.GdprState state = GdprManager.getState();
        final boolean granted;
        if (state == GdprManager.GdprState.ACCEPTED) {
            granted = true;
        } else if (state == GdprManager.GdprState.DECLINED) {
            granted = false;
        } else {
            return;
        }

        net.vallara.common.utils.LibraryGuard.run(new Runnable() {
            @Override
            public void run() {
                AcbAPEvent.setGdprConsentGranted(granted);
                Logger.log("HSGDPR", "APEvent setGdprConsentGranted " + granted);
            }
        }, "libAPEvent not found", "");

        net.vallara.common.utils.LibraryGuard.run(new Runnable() {
            @Override
            public void run() {
                new net.vallara.trident.Trident(HSApplication.getContext());
                net.vallara.trident.Trident.setGdprState(granted);
                Logger.log("HSGDPR", "APEvent setGdprConsentGranted " + granted);
            }
        }, "libAPTrident not found", "");
    }

    /**
     * Uses the same filter. It is called only from the main-process branch of
     * updateHSLibGdprConsentGranted.
     */
    private static void updateH5GameGdprConsentGranted() {
        GdprManager.GdprState state = GdprManager.getState();
        final boolean granted;
        if (state == GdprManager.GdprState.ACCEPTED) {
            granted = true;
        } else if (state == GdprManager.GdprState.DECLINED) {
            granted = false;
        } else {
            return;
        }

        net.vallara.common.utils.LibraryGuard.run(new Runnable() {
            @Override
            public void run() {
                AcbH5GameManager.setGDPRConsentGranted(granted);
                Logger.log("HSGDPR", "AcbH5Game setGdprConsentGranted " + granted);
            }
        }, "libAcbH5Game not found", "");
    }

    /**
     * Runs before onCreate, so the context, config file name and launch records are ready for
     * everything onCreate starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        context = this;

        configFileName = getConfigFileName();
        net.vallara.common.utils.ApplicationHelper.init(this, configFileName);
        net.vallara.common.utils.ApplicationHelper.recordLaunch(this);

        // Any of these can be null, as LaunchInfo.fromJson returns null for empty or incomplete
        // JSON.
        currentLaunchInfo = LaunchInfo.fromJson(net.vallara.common.utils.ApplicationHelper.getCurrentLaunchInfo());
        firstLaunchInfo = LaunchInfo.fromJson(net.vallara.common.utils.ApplicationHelper.getFirstLaunchInfo());
        lastLaunchInfo = LaunchInfo.fromJson(net.vallara.common.utils.ApplicationHelper.getLastLaunchInfo());

        isDebugging = Logger.isDebugEnabled();
    }

    private static HSApplication getInstance() {
        if (instance == null) {
            instance = new HSApplication();
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Stores the application context rather than the passed one, and only while no context is set
     * yet.
     */
    public static void setContext(Context con) {
        if (context == null) {
            context = con.getApplicationContext();
        }
    }

    public static String getInstallationUUID() {
        return installationUUID;
    }

    public static LaunchInfo getCurrentLaunchInfo() {
        return currentLaunchInfo;
    }

    public static LaunchInfo getLastLaunchInfo() {
        return lastLaunchInfo;
    }

    public static LaunchInfo getFirstLaunchInfo() {
        return firstLaunchInfo;
    }

    public static int getAppId() {
        return ConfigReader.getInteger(0, new String[]{"libCommons", "AppID"});
    }

    /**
     * A failed lookup is not cached, so the next call tries again.
     */
    public static String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            processName = searchProcessName();
        }
        return processName;
    }

    /**
     * An empty process name counts as main. Unlike processName, the Boolean is cached even when
     * the lookup failed. It needs context to be set, because it calls getPackageName on it.
     */
    public static boolean isMainProcess() {
        if (isMainProcess == null) {
            isMainProcess = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), context.getPackageName());
        }
        return isMainProcess;
    }

    /**
     * Parses the first signing certificate and reports debugging when its issuer DN contains
     * "Android Debug". Any failure in the lookup or the parsing also gives true.
     */
    protected boolean getInitDebuggingFlag() {
        boolean isDebugging = true;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            InputStream inStream = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
            String issuerValue = cert.getIssuerDN().toString();
            isDebugging = issuerValue.contains("Android Debug");
        } catch (RuntimeException e) {
            e.printStackTrace();
            isDebugging = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isDebugging = true;
        } catch (CertificateException e) {
            e.printStackTrace();
            isDebugging = true;
        }
        return isDebugging;
    }

    /**
     * The base class returns an empty string.
     */
    protected String getConfigFileName() {
        return "";
    }

    /**
     * Reuses a stored UUID if one exists. Otherwise it saves a new random one with setStringSync,
     * so later launches read the same value.
     */
    private void initInstallationUUID() {
        installationUUID = PrefManager.getInstance(context).getStringFallback("hs.app.application.installation_uuid", "");
        if (TextUtils.isEmpty(installationUUID)) {
            installationUUID = UUID.randomUUID().toString();
            PrefManager.getInstance(context).setStringSync("hs.app.application.installation_uuid", installationUUID);
        }
    }

    /**
     * Tries /proc/<pid>/cmdline first, then scans ActivityManager for this pid. Returns null when
     * both fail.
     */
    private static String searchProcessName() {
        String name = null;
        // first, find the name of process use cmdline
        try {
            int p = android.os.Process.myPid();
            File f = new File("/proc/" + p + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            // trim also removes trailing NUL characters in cmdline, since they are below the space
            // character.
            line = line.trim();
            reader.close();
            name = line;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // second, if can't find the name by cmdline, use activity manager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so the loop is guarded.
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                    return name;
                }
            }
        }

        return name;
    }


    /**
     * Preference key that holds the one-time AppsFlyer sampling decision.
     */
    private static final String SHOULD_SEND_APPS_FLYER_TRACKING = "com.hs.should.send.flyer";

    // 单例
    public static HSApplication instance;
}
