/*
 * Checks application start-up and how the stored GDPR state reaches the ads, autopilot and trident
 * libraries. The first test follows one install: it reads the install id, lets the main looper
 * pass that id on as the customer user id, starts the game activity, and then re-runs
 * attachBaseContext on a new WordApplication to act as a second launch that reads the stored
 * launch records. The second test writes consent states into the default preferences and checks
 * each library's flag, as well as whether events are logged or stored.
 */
package com.tormerio.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravorio.wordgrams.GameStart;
import com.dravorio.wordgrams.WordApplication;
import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;
import com.facebook.appevents.AppEventsLogger;

import net.vallara.AcbAds;
import net.vallara.autopilot.AutopilotLogger;
import net.vallara.autopilot.storage.EventDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Application start and the GDPR state handed to the libraries. */
@RunWith(RobolectricTestRunner.class)
public class HSApplicationTest {
    /**
     * Both tests read and write the default shared preferences of the Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Autopilot keeps its customer user id and consent flag in this preference file.
     */
    private SharedPreferences autopilotPrefs() {
        return app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    /**
     * Trident keeps its customer user id and consent flag in this preference file.
     */
    private SharedPreferences tridentPrefs() {
        return app.getSharedPreferences("trident_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void startRecordsLaunchesAndHandsOnTheUserId() {
        assertTrue(CCNativeAPIProxy.isFirstSessionSinceInstallation());
        String deviceId = CCNativeAPIProxy.getDeviceId();
        // 36 characters is the length of a UUID's standard text form, 32 hex digits plus 4
        // hyphens.
        assertEquals(36, deviceId.length());
        assertEquals(deviceId, prefs.getString("hs.app.application.installation_uuid", null));

        // the customer user id (the install id) arrives later on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(deviceId, autopilotPrefs().getString("customer_user_id", null));
        assertEquals(deviceId, tridentPrefs().getString("customer_user_id", null));

        // no consent state yet: ads hear "unknown", autopilot and trident hear nothing
        assertTrue(AcbAds.getInstance().isGdprConsentGranted());
        assertFalse(autopilotPrefs().contains("prefs_key_is_gdpr_consent_granted"));
        assertFalse(tridentPrefs().contains("gdpr_consent_granted"));

        // the first activity of a session tosses the AppsFlyer coin once (probability 100 by default)
        GameStart.start();
        assertTrue(prefs.getBoolean("com.hs.should.send.flyer", false));

        // the next launch counts on from the stored records
        ReflectionHelpers.callInstanceMethod(new WordApplication(), "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals(2, HSApplication.getCurrentLaunchInfo().launchId);
        assertEquals(1, HSApplication.getLastLaunchInfo().launchId);
        assertEquals(1, HSApplication.getFirstLaunchInfo().launchId);
        assertEquals("1.0", HSApplication.getLastLaunchInfo().appVersion);
        assertFalse(CCNativeAPIProxy.isFirstSessionSinceInstallation());
    }

    @Test
    public void consentChangesReachTheLibrariesAndGateEvents() {
        AppEventsLogger.clearLoggedEvents();
        // commit writes at once, and the checks below follow with no idling, so each library must
        // see the new state by the time commit returns.
        prefs.edit().putString(GdprManager.PREF_STATE, "DECLINED").commit();
        assertFalse(AcbAds.getInstance().isGdprConsentGranted());
        // The default here is true, so false can only come from a stored value. Below, the default
        // is false for the same reason.
        assertFalse(autopilotPrefs().getBoolean("prefs_key_is_gdpr_consent_granted", true));
        assertFalse(tridentPrefs().getBoolean("gdpr_consent_granted", true));
        CCNativeAPIProxy.logEvent("Level_Completed");
        CCNativeAPIProxy.logFBEvent("fb_mobile_level_achieved");
        assertTrue(AppEventsLogger.getLoggedEvents().isEmpty());
        AutopilotLogger.logAdClick(AutopilotLogger.AdType.BannerAds, "facebooknative");
        // While consent is declined, the ad click is not stored in autopilot's event database.
        assertEquals(0, new EventDatabaseHelper(app).countEvents());

        prefs.edit().putString(GdprManager.PREF_STATE, "ACCEPTED").commit();
        assertTrue(AcbAds.getInstance().isGdprConsentGranted());
        assertTrue(autopilotPrefs().getBoolean("prefs_key_is_gdpr_consent_granted", false));
        assertTrue(tridentPrefs().getBoolean("gdpr_consent_granted", false));
        CCNativeAPIProxy.logEvent("Level_Completed");
        assertEquals("Level_Completed", AppEventsLogger.getLoggedEvents().get(0).name);
        AutopilotLogger.logAdClick(AutopilotLogger.AdType.BannerAds, "facebooknative");
        // After consent is accepted, the same ad click is stored, which brings the count to one.
        assertEquals(1, new EventDatabaseHelper(app).countEvents());
    }
}
