/*
 * Checks that starting a session with only a Wi-Fi address available looks the region up and
 * stores it. The test sets a fixed IPv4 address on the shadow WifiManager, starts the game, waits
 * for the country code to appear in the service's preferences, and then reads the region back from
 * the audience info JSON.
 */
package net.vallara.internal.service.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dravorio.wordgrams.GameStart;
import com.dravorio.wordgrams.PlayDeviceApplication;
import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;

import java.net.InetAddress;

import net.vallara.internal.service.AcbService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** The region of the audience info, looked up by IP address when the SIM names no country. */
@RunWith(RobolectricTestRunner.class)
public class RegionDetectorTest {

    @Test
    public void sessionStartLooksTheWifiAddressUp() throws Exception {
        // StandInServer must be running before the session starts, because the region lookup is
        // made at start-up.
        StandInServer.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 198, 51, 100, 7}));
        // The address is installed as the Wi-Fi connection info the app will read.
        shadowOf((WifiManager) AcbService.getContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        GameStart.start();
        // The supplier returns null until region.countrycode is stored, so await keeps polling
        // until the lookup has finished.
        PlayDeviceApplication.await(() -> AcbService.getPreferences().getString("region.countrycode", null));
        assertEquals("JP", new JSONObject(CCNativeAPIProxy.getAudienceInfo()).getString("region"));
    }
}
