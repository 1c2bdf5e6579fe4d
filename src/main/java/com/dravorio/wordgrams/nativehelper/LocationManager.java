package com.dravorio.wordgrams.nativehelper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

import java.util.Locale;
import java.util.TimeZone;

import net.vallara.internal.service.AcbService;

/**
 * The player's country and time zone for the audience info. The country is the code RegionDetector
 * keeps (from SIM, network or IP lookup); before it has one, the SIM, then the network, then the
 * locale's country.
 */
public class LocationManager {
    private static final LocationManager instance = new LocationManager();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * Saved region code first, then SIM, network and locale country; the result is empty only when
     * all of them are empty.
     */
    public String getCountryCode() {
        String code = AcbService.getPreferences().getString("region.countrycode", "");
        if (TextUtils.isEmpty(code)) {
            TelephonyManager telephony = (TelephonyManager) HSApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                code = telephony.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = telephony.getNetworkCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language; " gb" becomes "GB".
        return code.trim().toUpperCase(Locale.US);
    }

    /**
     * Zone ID such as "Europe/Berlin", read anew on each call.
     */
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
