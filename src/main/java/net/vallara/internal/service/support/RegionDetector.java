/*
 * Keeps a device country code, cached in shared preferences under "region.countrycode". init loads
 * the cached value, then on each session start re-reads the SIM or network country on the
 * ConnectionManager handler. Only when both are empty does it ask IpLocaleConnection for an
 * IP-based country. countryCode is written from that handler and from the locator callback, and is
 * volatile.
 */
package net.vallara.internal.service.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.vallara.internal.service.AcbService;
import net.vallara.service.ConnectionManager;
import net.vallara.service.IpLocaleConnection;
import net.vallara.service.error.AcbError;

public class RegionDetector {
	private static RegionDetector instance = new RegionDetector();
	private volatile String countryCode;
	private Context context;
	private TelephonyManager telephony;
	private IpLocaleConnection locator;

	private RegionDetector() {

	}

	public static synchronized RegionDetector getInstance() {
		return instance;
	}

	/**
	 * Only the first call takes effect, so the start listener is registered once; later calls are
	 * ignored whatever context they pass.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = readCountryCode();

			SessionTracker.getInstance().addStartListener(new SessionTracker.SessionStartListener() {
				@Override
				public void onSessionStart() {
					ConnectionManager.instance.handler.post(new Runnable() {
						@Override
						public void run() {
							countryCode = detectCountryCode();
							if (TextUtils.isEmpty(countryCode)) {
								startLocator();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Detaches any earlier locator before replacing it.
	 */
	private void startLocator() {
		if (locator != null) {
			locator.detach();
		}
		locator = new IpLocaleConnection(new IpLocaleConnection.IpLocaleListener() {
			@Override
			public void onLocale(final String ipCountryCode) {
				if (!TextUtils.isEmpty(ipCountryCode)) {
					if (TextUtils.isEmpty(ipCountryCode) || TextUtils.equals(ipCountryCode, countryCode)) {
						return;
					}
					// The IP result is kept upper-cased, but a non-empty SIM or network code read
					// now replaces it.
					countryCode = ipCountryCode.toUpperCase();
					String localCode = detectCountryCode();
					if (!TextUtils.isEmpty(localCode)) { //local locator is preferred
						countryCode = localCode;
					}
				}
				// saveCountryCode skips empty codes, so an empty IP result leaves the stored value
				// unchanged.
				saveCountryCode(countryCode);
			}

			@Override
			public void onError(AcbError e) {

			}
		});
		locator.register();
	}

	private String readCountryCode() {
		SharedPreferences p = AcbService.getPreferences();
		return p.getString("region.countrycode", "");
	}

	private void saveCountryCode(final String code) {
		if (!TextUtils.isEmpty(code)) {
			SharedPreferences p = AcbService.getPreferences();
			SharedPreferences.Editor editor = p.edit();
			editor.putString("region.countrycode", code);
			editor.commit();
		}
	}

	/**
	 * The SIM country wins over the network country, and each is trimmed. Returns "" when neither
	 * is set or there is no TelephonyManager, and persists only a non-empty result.
	 */
	private String detectCountryCode() {
		String countryCode = "";
		if (telephony != null) {
			String c = telephony.getSimCountryIso();
			if (!TextUtils.isEmpty(c)) {
				countryCode = c.trim();
			} else {
				c = telephony.getNetworkCountryIso();
				if (!TextUtils.isEmpty(c)) {
					countryCode = c.trim();
				}
			}
		}
		saveCountryCode(countryCode);
		return countryCode;
	}


}
