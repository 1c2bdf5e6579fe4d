/*
 * Checks device jobs the scripts request through CCNativeAPIProxy. These are downloads into a save
 * path with optional unzip, audience info, JS error reports, the share, email and market intents,
 * simple queries, the splash view and quitting. Each test starts AppActivity and sends onJSInited
 * first. The download test serves files from a local JDK HTTP server and polls the file system,
 * because downloadURL returns before the files are written.
 */
package com.dravorio.wordgrams.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.crash.reporting.CrashReporter;
import com.dravorio.games.wordgrams.R;
import com.dravorio.wordgrams.GameStart;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.vallara.internal.service.AcbService;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device jobs the scripts ask for through the bridge, with AppActivity started. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = GameStart.start().get();
        CCNativeAPIProxy.onJSInited();
    }

    @Test
    public void downloadsMoveOrUnpackIntoSavePath() throws Exception {
        // Builds an archive in memory with a directory entry and one file, so unpacking must
        // create res/ and write b.txt with "bee".
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("res/"));
            out.putNextEntry(new ZipEntry("res/b.txt"));
            out.write("bee".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, which the base URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/plain.txt", "plain text".getBytes(StandardCharsets.UTF_8));
        serve(server, "/pack.zip", zip.toByteArray());
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = new File(activity.getFilesDir(), "game");
            // The last argument chooses unzip. The plain file goes to a/plain.txt under the game
            // directory, and the archive is unpacked under unpacked/.
            CCNativeAPIProxy.downloadURL(base + "/plain.txt", new File(dir, "a/plain.txt").getPath(), false);
            CCNativeAPIProxy.downloadURL(base + "/pack.zip", new File(dir, "unpacked").getPath(), true);
            awaitContent(new File(dir, "a/plain.txt"), "plain text");
            awaitContent(new File(dir, "unpacked/res/b.txt"), "bee");
            // nothing is left in the download cache
            long deadline = System.currentTimeMillis() + 5000;
            // The temporary files are removed after the targets appear, so the cache directory is
            // polled for up to 5 s before it must be empty.
            File cache = new File(activity.getFilesDir(), "downloadCache");
            while (cache.list().length > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(0, cache.list().length);
        } finally {
            // stop(0) closes the server at once, also when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void audienceInfoTakesStoredRegionThenLocale() throws Exception {
        // The stored country code is lower case and comes back upper-cased. Once it is removed,
        // region falls back to the default locale's country.
        AcbService.getPreferences().edit().putString("region.countrycode", "de").commit();
        JSONObject info = new JSONObject(CCNativeAPIProxy.getAudienceInfo());
        assertEquals("DE", info.getString("region"));
        assertEquals(TimeZone.getDefault().getID(), info.getString("time_zone"));
        assertEquals("phone", info.getString("device_type"));

        AcbService.getPreferences().edit().remove("region.countrycode").commit();
        info = new JSONObject(CCNativeAPIProxy.getAudienceInfo());
        assertEquals(Locale.getDefault().getCountry(), info.getString("region"));
    }

    @Test
    public void jsErrorsAreReportedUnlessFiltered() {
        // The reporter's list is emptied first, so the count below covers only these two calls.
        CrashReporter.clearReports();
        CCNativeAPIProxy.reportJSError("ReferenceError: x is not defined");
        // Only the first message is reported; this Uncaught TypeError is filtered out.
        CCNativeAPIProxy.reportJSError("Uncaught TypeError: t is undefined (line 3)");
        assertEquals(1, CrashReporter.getReports().size());
        assertEquals("ReferenceError: x is not defined", CrashReporter.getReports().get(0).getMessage());
    }

    @Test
    public void shareEmailAndMarketStartTheirIntents() {
        ShadowActivity shadow = shadowOf(activity);
        CCNativeAPIProxy.shareApp();
        // Share and email are started for a result with the real intent wrapped in EXTRA_INTENT.
        // Their request codes are 100 and 1.
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(100, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.puzzleapp"));

        CCNativeAPIProxy.sendEmail();
        ShadowActivity.IntentForResult email = shadow.getNextStartedActivityForResult();
        assertEquals(1, email.requestCode);
        Intent mail = email.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        // The subject is app name, version, model, release with SDK level, and language. For model
        // X, release 11, SDK 30 and English it is Wordgrams(1.0)(X)(11(30))(en).
        assertEquals("Wordgrams(1.0)(" + Build.MODEL + ")(" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT
                + "))(" + Locale.getDefault().getLanguage() + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        CCNativeAPIProxy.jump2market();
        // The market intent is started through the Application rather than the activity, and it
        // carries FLAG_ACTIVITY_NEW_TASK.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.dravorio.games.wordgrams", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void activityAnswersQueries() {
        // Values in the engine's preferences file come back as strings, and a missing key gives
        // "undefined".
        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("best", 42).commit();
        assertEquals("42", CCNativeAPIProxy.getLuaValue("best"));
        assertEquals("undefined", CCNativeAPIProxy.getLuaValue("missing"));
        assertEquals("com.dravorio.games.wordgrams", CCNativeAPIProxy.getPackageName());
        assertEquals(Locale.getDefault().toString(), CCNativeAPIProxy.locale());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), CCNativeAPIProxy.getSystemApiLevel());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi maps to "wifi", mobile to "wwan" and no active network to an empty string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", CCNativeAPIProxy.networkStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wwan", CCNativeAPIProxy.networkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", CCNativeAPIProxy.networkStatus());
    }

    @Test
    public void splashQuitWarningAndQuit() {
        CCNativeAPIProxy.dismissSplashView();
        // The splash view is gone from the layout as soon as the call returns.
        assertNull(activity.findViewById(R.id.splash_view));

        CCNativeAPIProxy.showQuitApplicationWarning();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing() && !activity.isFinishing());
        // The positive button finishes the activity only once the posted main-thread work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitApplicationFinishes() {
        CCNativeAPIProxy.quitApplication();
        // Unlike the warning, this call finishes at once, with no dialog.
        assertTrue(activity.isFinishing());
    }

    /**
     * Each path answers 200 with the whole body and its exact length; closing the body stream ends
     * the exchange.
     */
    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Polls every 20 ms for up to 10 s until the file exists with the expected text. On timeout,
     * assertEquals shows the last content read, or null if the file never appeared.
     */
    private static void awaitContent(File file, String expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        String content = null;
        while (System.currentTimeMillis() < deadline) {
            if (file.isFile()) {
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (content.equals(expected)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertEquals(expected, content);
    }
}
