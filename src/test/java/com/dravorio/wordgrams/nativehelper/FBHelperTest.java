package com.dravorio.wordgrams.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dravorio.wordgrams.GameStart;
import com.dravorio.wordgrams.utils.ApiResult;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Facebook login, invite and the game server's cloud save, from the bridge. */
@RunWith(RobolectricTestRunner.class)
public class FBHelperTest {
    private AppActivity activity;
    /**
     * Filled by the default uncaught handler set in setUp, so an exception on a worker thread
     * shows up here; the failure test checks that it stays empty.
     */
    private final List<Throwable> uncaught = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        // the game server is reached only through the proxy, i.e. the stand-in server
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        StandInServer.start();
        // The previous handler is kept so tearDown can restore it; without that, later tests would
        // keep reporting into this instance's list.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        activity = GameStart.start().get();
        CCNativeAPIProxy.onJSInited();
        CCNativeAPIProxy.logoutFB();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    @After
    public void tearDown() {
        FacebookActivity.setReportCancel(false);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void loginResultComesBackAndTokenIsReusedUntilLogout() throws Exception {
        CCNativeAPIProxy.loginFB("{\"permission\":\"email\"}");
        // Asking for email also requests public_profile, in that order.
        assertEquals(Arrays.asList("email", "public_profile"), runLoginScreen());
        JSONObject result = new JSONObject(lastArg("onLoginFBAccount"));
        String first = AccessToken.getCurrentAccessToken().getToken();
        assertEquals("successed", result.getString("result"));
        assertEquals(first, result.getString("access_token"));
        assertEquals(first, result.getString("input_token"));
        // The key is spelled as the code sends it, and its value is false for a fresh login.
        assertEquals("false", result.getString("aready_login"));

        CCNativeAPIProxy.loginFB("{\"permission\":\"email\"}");
        // With a token already present, no login screen starts and the same token comes back
        // marked as already logged in.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        JSONObject again = new JSONObject(lastArg("onLoginFBAccount"));
        assertEquals(first, again.getString("access_token"));
        assertEquals("true", again.getString("aready_login"));

        CCNativeAPIProxy.logoutFB();
        // An empty argument is accepted; after logout it starts a new login that yields a
        // different token.
        CCNativeAPIProxy.loginFB("");
        runLoginScreen();
        JSONObject fresh = new JSONObject(lastArg("onLoginFBAccount"));
        assertNotEquals(first, fresh.getString("access_token"));
        assertEquals("false", fresh.getString("aready_login"));
    }

    @Test
    public void cancelledLoginIsReported() throws Exception {
        FacebookActivity.setReportCancel(true);
        CCNativeAPIProxy.loginFB("");
        runLoginScreen();
        // A cancel sends only the result field and leaves no current token.
        assertEquals("{\"result\":\"cancel\"}", lastArg("onLoginFBAccount"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void inviteOpensInviteDialog() {
        CCNativeAPIProxy.loginFB("{\"invite\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // An invite shows a dialog with the app link as its message instead of a login screen.
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void loginWithAccessTokenGetsServerAnswer() throws Exception {
        // The gold value sent comes back as a string in the server's account, along with a
        // non-empty fid.
        runWorkers(() -> CCNativeAPIProxy.loginWithAccessToken("{\"token\":\"tok-a\",\"gold\":5}"));
        JSONObject account = new JSONObject(lastArg("onLoginWithTokenFinished"));
        assertEquals("5", account.getString("gold"));
        assertFalse(account.getString("fid").isEmpty());
    }

    @Test
    public void savedDataIsRestoredPerFid() throws Exception {
        runWorkers(() -> CCNativeAPIProxy.sendDataToFB("{\"fid\":\"fid-save\",\"gold\":7,\"stage\":3}"));
        runWorkers(() -> CCNativeAPIProxy.restoreDataFromFB("{\"fid\":\"fid-save\"}"));
        JSONObject saved = new JSONObject(lastArg("onRestoreDataFinished"));
        assertEquals(7, saved.getInt("gold"));
        assertEquals(3, saved.getInt("stage"));

        // A fid with nothing saved restores to an empty object.
        runWorkers(() -> CCNativeAPIProxy.restoreDataFromFB("{\"fid\":\"fid-unknown\"}"));
        assertEquals("{}", lastArg("onRestoreDataFinished"));
    }

    @Test
    public void failedRequestsAndBadJsonAreReportedAsFailures() throws Exception {
        // an empty token is refused by the server (400); the worker reports it and must not throw
        runWorkers(() -> CCNativeAPIProxy.loginWithAccessToken("{\"token\":\"\",\"gold\":1}"));
        runWorkers(() -> CCNativeAPIProxy.loginWithAccessToken("not json"));
        runWorkers(() -> CCNativeAPIProxy.sendDataToFB("{\"fid\":"));
        runWorkers(() -> CCNativeAPIProxy.restoreDataFromFB("not json"));
        // The refused empty token and the text that is not JSON each give json_failure, and the
        // bad restore gives one more.
        assertEquals(Arrays.asList(ApiResult.json_failure, ApiResult.json_failure), args("onLoginWithTokenFinished"));
        assertEquals(Arrays.asList(ApiResult.json_failure), args("onRestoreDataFinished"));
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    /** Plays the device: runs the login screen the app started for a result and returns its result. */
    private List<String> runLoginScreen() {
        // Takes the next started-for-result intent and checks that it targets the login screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only create runs. The result the screen holds afterwards goes to AppActivity through
        // receiveResult, and the idle runs the work it posts.
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the permissions the app put into the login intent.
        return started.intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
    }

    /** Makes the call, then waits for the worker threads it started. */
    private static void runWorkers(Runnable call) throws InterruptedException {
        // Threads that exist before and after the call are compared. Only new threads with the
        // default Thread- names are joined, each for up to 10 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    /** The arguments of the window.PlatformAPI.name('...') calls JS received, oldest first. */
    private static List<String> args(String name) {
        String prefix = "window.PlatformAPI." + name + "('";
        List<String> found = new ArrayList<>();
        for (String js : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (js.startsWith(prefix)) {
                // Cuts off the prefix and the trailing "');", so window.PlatformAPI.f('{}'); gives
                // {}.
                found.add(js.substring(prefix.length(), js.length() - "');".length()));
            }
        }
        return found;
    }

    private static String lastArg(String name) {
        List<String> found = args(name);
        // Fails with the callback's name when none arrived; otherwise returns the newest.
        assertFalse("JS got no " + name, found.isEmpty());
        return found.get(found.size() - 1);
    }
}
