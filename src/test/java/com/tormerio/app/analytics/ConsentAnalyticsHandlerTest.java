/*
 * Checks that analytics calls made through CCNativeAPIProxy arrive at AppEventsLogger in the order
 * they were made, each with the expected name, parameters and value.
 */
package com.tormerio.app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.AppEventsLogger.LoggedEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scripts' analytics calls reach the app-events logger with their parameters. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAnalyticsHandlerTest {

    @Test
    public void bridgeEventsReachTheAppEventsLogger() {
        // The logger's record is cleared first, so the indexes below count only this test's five
        // events.
        AppEventsLogger.clearLoggedEvents();
        CCNativeAPIProxy.logEvent("Level_Completed");
        // The numeric stage 3 in the JSON comes out as the string "3".
        CCNativeAPIProxy.logEventWithJSON("Stage_End", "{\"stage\":3,\"result\":\"win\"}");
        // For this call the category "Game" becomes the event name, "5" is parsed into valueToSum
        // 5.0, and the action and label become parameters next to a fixed screen value.
        CCNativeAPIProxy.logGAEvent("Game", "Hint", "Stage3", "5");
        // The value "five" cannot be parsed and the label is null, so this event has no valueToSum
        // and only two parameters.
        CCNativeAPIProxy.logGAEvent("Game", "Shuffle", null, "five");
        CCNativeAPIProxy.logFBEvent("fb_mobile_tutorial_completion");

        List<LoggedEvent> events = AppEventsLogger.getLoggedEvents();
        assertEquals(5, events.size());
        assertEquals("Level_Completed", events.get(0).name);
        assertEquals(0, events.get(0).parameters.size());
        assertEquals("Stage_End", events.get(1).name);
        assertEquals("3", events.get(1).parameters.getString("stage"));
        assertEquals("win", events.get(1).parameters.getString("result"));
        LoggedEvent ga = events.get(2);
        assertEquals("Game", ga.name);
        assertEquals(5.0, ga.valueToSum, 0);
        assertEquals("SolitaireGameScene", ga.parameters.getString("screen"));
        assertEquals("Hint", ga.parameters.getString("action"));
        assertEquals("Stage3", ga.parameters.getString("label"));
        // an unparsable value is left out, as is a missing label
        assertNull(events.get(3).valueToSum);
        assertEquals(2, events.get(3).parameters.size());
        assertEquals("fb_mobile_tutorial_completion", events.get(4).name);
    }
}
