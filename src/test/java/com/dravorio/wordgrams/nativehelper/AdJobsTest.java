/*
 * Exercises the interstitial, rewarded video and banner ad jobs through CCNativeAPIProxy calls as
 * the scripts make them. It checks the JavaScript strings that Cocos2dxJavascriptJavaBridge
 * records. Each test resets static singletons, starts AppActivity through GameStart and sends
 * onJSInited, then moves ad loads and callbacks forward by running the main looper with idle or
 * idleFor. RemoteConfig values set in a test change the configuration the ad jobs read.
 */
package com.dravorio.wordgrams.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravorio.games.wordgrams.R;
import com.dravorio.wordgrams.GameStart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.vallara.AcbAds;
import net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter.ApplovinRewardedVideoManager;
import net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter.ChartboostRewardedVideoManager;
import net.vallara.ads.base.config.RemoteConfig;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The three ad jobs, from the bridge calls the scripts make, with the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Set by start; tests that never call start leave it null.
     */
    private AppActivity activity;

    /** Singletons outlive a test's Application; each test starts with fresh ones. */
    @Before
    public void resetSingletons() throws Exception {
        // Nulling the cached instance makes the next start build a new NativeAPI. The static
        // rewarded-video queue would otherwise still hold ads from an earlier test.
        setStatic(NativeAPI.class, "_instance", null);
        ((Queue<?>) getStatic(NativeAPI.class, "rewardsVideoAds")).clear();
        setStatic(ApplovinRewardedVideoManager.class, "instance", null);
        setStatic(ChartboostRewardedVideoManager.class, "instance", null);
        // Drops JS from earlier tests so the order checks see only this test's strings.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    private void start() {
        activity = GameStart.start().get();
        CCNativeAPIProxy.onJSInited();
        idle();
    }

    @Test
    public void interstitialLoadsThenShowsWithDisplayClickAndClose() {
        start();
        // Right after start the interstitial is not cached yet; one more idle lets its load
        // finish.
        assertFalse(CCNativeAPIProxy.hasCachedAd("Interstitial"));
        idle();
        assertTrue(CCNativeAPIProxy.hasCachedAd("Interstitial"));

        CCNativeAPIProxy.playFullScreenAd("Interstitial");
        idle();
        // The click arrives while the ad shows. The VIDEO_MILLIS of device time that follows lets
        // the close be reported too, giving display, click and close in that order.
        com.applovin.adview.c_2.clickShowingAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(com.applovin.adview.c_2.VIDEO_MILLIS));
        assertJsInOrder("window.PlatformAPI.onFullScreenAdDisplayed(", "window.PlatformAPI.onFullScreenAdClicked(",
                "window.PlatformAPI.onFullScreenAdClosed(");
    }

    @Test
    public void failedInterstitialLoadLetsNextOneStartAndExpiredAdIsDropped() {
        start();
        // A placement entry without placement ids fails in the adapter.
        Map<String, ?> configured = RemoteConfig.getMap("interstitialAds");
        // The original map is kept so it can be put back. The replacement has one Interstitial
        // entry that names a network and no ids.
        RemoteConfig.setValue("interstitialAds", Collections.singletonMap("Interstitial",
                Collections.singletonMap("ads", Collections.singletonList(
                        Collections.singletonMap("network", "ApplovinRewardedVideo")))));
        idle();
        // The failed load leaves nothing cached. After the config is restored, the next load needs
        // two idles before hasCachedAd turns true, which shows a failure does not block later
        // loads.
        assertFalse(CCNativeAPIProxy.hasCachedAd("Interstitial"));
        idle();
        RemoteConfig.setValue("interstitialAds", configured);
        idle();
        assertFalse(CCNativeAPIProxy.hasCachedAd("Interstitial"));
        idle();
        assertTrue(CCNativeAPIProxy.hasCachedAd("Interstitial"));

        // A day of device time makes the cached ad expire, so playing it displays nothing.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        CCNativeAPIProxy.playFullScreenAd("Interstitial");
        idle();
        assertFalse(joinedJs().contains("onFullScreenAdDisplayed"));
    }

    @Test
    public void rewardedVideoLoadedAtInitShowsRewardsClosesAndReloads() {
        start();
        CCNativeAPIProxy.showRewardedVideo();
        idle();
        // Letting VIDEO_MILLIS of device time pass delivers the open, the reward and the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(com.chartboost.sdk.a_2.VIDEO_MILLIS));
        assertJsInOrder("require('AdsManager').shared.onRewardedVideoAdOpened()",
                "require('AdsManager').shared.onReward()", "require('AdsManager').shared.onRewardedVideoClose()");

        // Clearing first means the open checked next comes from the second show, which shows a new
        // video was loaded after the close.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        CCNativeAPIProxy.showRewardedVideo();
        idle();
        assertJsInOrder("require('AdsManager').shared.onRewardedVideoAdOpened()");
    }

    @Test
    public void rewardedVideoWithoutChartboostCredentialsFailsToShow() {
        // The credentials are read when Chartboost starts, at the first load in NativeAPI.init.
        RemoteConfig.setValue("adAdapter", Collections.emptyMap());
        start();
        CCNativeAPIProxy.showRewardedVideo();
        idle();
        // The failure callback comes instead of an open.
        assertJsInOrder("require('AdsManager').shared.onRewardedFailedToShow()");
        assertFalse(joinedJs().contains("onRewardedVideoAdOpened"));
    }

    @Test
    public void gdprConsentIsRefusedOnlyWhenDeclinedOrNotAcceptedByGdprUser() {
        AcbAds ads = AcbAds.getInstance();
        // Each row holds the two setGdprInfo arguments and the expected answer, with 1 for
        // granted. For example, {6, 2, 0} means that after setGdprInfo(6, 2), isGdprConsentGranted
        // must be false.
        int[][] cases = {{6, 3, 1}, {5, 3, 1}, {4, 1, 1}, {4, 3, 0}, {6, 2, 0}, {5, 2, 0}};
        for (int[] c : cases) {
            ads.setGdprInfo(c[0], c[1]);
            assertEquals("user " + c[0] + ", granted " + c[1], c[2] == 1, ads.isGdprConsentGranted());
        }
        // Puts back the first row's pair, which grants consent, because AcbAds.getInstance hands
        // later tests the same object.
        ads.setGdprInfo(6, 3);
    }

    @Test
    public void bannerShowsInItsContainerAndHides() throws Exception {
        start();
        // the native ad slides into the express container
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A first argument of "1" shows the banner and "0" hides it, as the child counts below
        // check.
        CCNativeAPIProxy.setBannerADVisibilityWithAnimated("1", "1");
        idle();
        FrameLayout container = activity.findViewById(R.id.banner_ad_container);
        assertEquals(1, container.getChildCount());
        TextView title = container.findViewById(net.vallara.ads.R.id.ad_title);
        assertFalse(title.getText().toString().isEmpty());

        // shiftUpBottomBtn carries a JSON string. Its bannerHeight must equal the banner view's
        // height, and bannerHeightRatio is that height over the display height: 150 px on a 1920
        // px display gives 0.078125.
        JSONObject info = new JSONObject(argument("window.PlatformAPI.shiftUpBottomBtn("));
        int height = info.getInt("bannerHeight");
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(container.getChildAt(0).getHeight(), height);
        assertTrue(height > 0);
        assertEquals(1.0 * height / metrics.heightPixels, info.getDouble("bannerHeightRatio"), 1e-6);

        CCNativeAPIProxy.setBannerADVisibilityWithAnimated("0", "1");
        idle();
        assertEquals(0, container.getChildCount());
        // Hiding removes the view and tells the scripts to move the buttons back down.
        assertTrue(joinedJs().contains("window.PlatformAPI.shiftDownBottomBtn("));

        // The hide's layout listener is gone: showing again sends no second shiftDownBottomBtn.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        CCNativeAPIProxy.setBannerADVisibilityWithAnimated("1", "1");
        idle();
        assertTrue(joinedJs().contains("shiftUpBottomBtn") && !joinedJs().contains("shiftDownBottomBtn"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String joinedJs() {
        return String.join("\n", Cocos2dxJavascriptJavaBridge.getEvaluated());
    }

    /**
     * Walks the recorded strings once, searching for each prefix only after the previous match.
     * The prefixes must therefore appear in this order, though other strings may come between
     * them. A missing or out-of-order prefix fails with the whole list in the message.
     */
    private static void assertJsInOrder(String... prefixes) {
        List<String> js = Cocos2dxJavascriptJavaBridge.getEvaluated();
        int from = 0;
        for (String prefix : prefixes) {
            while (from < js.size() && !js.get(from).startsWith(prefix)) {
                from++;
            }
            assertTrue("missing in order: " + prefix + " in " + js, from < js.size());
            from++;
        }
    }

    /** The quoted string argument of the first JS call starting with prefix. */
    private static String argument(String prefix) {
        for (String js : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (js.startsWith(prefix)) {
                // Takes the text between the first "('" and the last "')", so f('{"a":1}'); gives
                // {"a":1}.
                return js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
            }
        }
        throw new AssertionError("no " + prefix + " in " + Cocos2dxJavascriptJavaBridge.getEvaluated());
    }

    /**
     * Reads a private static field by reflection; a wrong name throws NoSuchFieldException.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a private static field by reflection, as resetSingletons needs for the cached
     * instances.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
