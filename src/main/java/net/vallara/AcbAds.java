package net.vallara;

import android.app.Application;

import net.vallara.ads.base.ActivityTracker;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.ContextUtils;
import net.vallara.ads.common.utils.Logger;

/** Entry point of the ads library: start-up, log level and the GDPR state the SDKs ask for. */
public class AcbAds {
    private static final AcbAds instance = new AcbAds();
    // HSApplication's codes: gdprUser 4 GDPR user, 5 not, 6 unknown; gdprGranted 1 accepted,
    // 2 declined, 3 otherwise. Unknown until HSApplication reports.
    private int gdprUser = 6;
    private int gdprGranted = 3;

    public static AcbAds getInstance() {
        return instance;
    }

    /** Keeps the application, tracks activities and reads the ads' config from the app's config asset. */
    public void initialize(Application application) {
        // Set first because adapters read the application through ContextUtils when they load.
        ContextUtils.setApplication(application);
        ActivityTracker.init(application);
        RemoteConfig.load();
    }

    public void setLogLevel(String level) {
        Logger.setLevel(level);
    }

    /**
     * Stores the codes as given; they are not checked against the listed values.
     */
    public synchronized void setGdprInfo(int gdprUser, int gdprGranted) {
        this.gdprUser = gdprUser;
        this.gdprGranted = gdprGranted;
    }

    /** False only when consent was declined, or for a GDPR user who has not accepted. */
    public synchronized boolean isGdprConsentGranted() {
        // e.g. 6 and 3 (nothing reported yet) give true; 4 and 3 give false; 5 and 2 give false.
        return gdprGranted != 2 && !(gdprUser == 4 && gdprGranted != 1);
    }
}
