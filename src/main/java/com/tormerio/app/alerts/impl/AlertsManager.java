package com.tormerio.app.alerts.impl;

import com.tormerio.commons.util.Logger;

/**
 * In-app alerts entry; this app defines no alerts.
 */
public class AlertsManager {

    /**
     * Only logs the call; no alerts are set up.
     */
    public static void initialize() {
        Logger.d("AlertsManager initialized");
    }
}
