/*
 * Drives autopilot through its content provider and logger. It reads topic variations from the
 * autopilot config, checks that a config-fetch call makes the scripts clear their cache, checks
 * how logged events are split between the fixed and unfixed queues, and checks a time window that
 * wraps past midnight.
 */
package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravorio.wordgrams.GameStart;
import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.storage.EventDatabaseHelper;
import net.vallara.autopilot.storage.EventRecord;
import net.vallara.autopilot.util.ProviderClient;
import net.vallara.autopilot.util.TimeUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Autopilot through its content provider: variations, events and the config-fetch broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AutopilotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void variationsComeFromTheAutopilotConfig() {
        // Keys in the config return their stored values, and a key missing from the topic, such as
        // colour, returns the supplied default.
        assertEquals("default", Autopilot.getString("topic-1", "label", "none"));
        assertTrue(Autopilot.getBoolean("topic-1", "enabled", false));
        assertEquals("none", Autopilot.getString("topic-1", "colour", "none"));
        assertTrue(Autopilot.getBoolean("topic-2", "enabled", true));
    }

    @Test
    public void configFetchClearsTheScriptsCache() {
        // The game and scripts must be started, and the bridge log cleared, so the clearCache call
        // is the one this fetch produced.
        GameStart.start();
        CCNativeAPIProxy.onJSInited();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // The provider is called with the default remote-config request method. Idling the main
        // looper then delivers its effect to the scripts.
        ProviderClient.callProvider(app, AutopilotProvider.getProviderUri(app), "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().contains("require('AutopilotManager').clearCache()"));
    }

    @Test
    public void eventsAreStoredInTheirQueue() {
        // One ad click is logged, which leaves exactly one event in the unfixed queue.
        AutopilotLogger.logAdClick(AutopilotLogger.AdType.BannerAds, "facebooknative");
        EventDatabaseHelper db = new EventDatabaseHelper(app);
        List<EventRecord> unfixed = db.queryUnfixedEvents(new ArrayList<EventRecord>());
        assertEquals(1, unfixed.size());
        assertTrue(unfixed.get(0).json.contains("ad_click_banner"));

        JsonObject fixed = new JsonObject();
        fixed.addProperty("needToFix", true);
        // The event marked needToFix joins the fixed queue, and the unfixed count stays at one,
        // the ad click.
        db.insertEvent(fixed);
        // an event marked needToFix goes to the fixed queue only
        assertEquals(1, db.queryFixedEvents(new ArrayList<EventRecord>()).size());
        assertEquals(1, db.queryUnfixedEvents(new ArrayList<EventRecord>()).size());
    }

    @Test
    public void timeWindowAcrossMidnightHoldsUntilItsEnd() {
        // from ten minutes ahead to five minutes ahead the next day: it began yesterday and runs now
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // The window runs from now+10 min to now+5 min. Its end is earlier on the clock than its
        // start, so it wraps past midnight, and only the five minutes between now+5 and now+10 lie
        // outside it.
        assertTrue(TimeUtils.isInTimeSection(time.format(new Date(now + 600000)), time.format(new Date(now + 300000))));
    }
}
