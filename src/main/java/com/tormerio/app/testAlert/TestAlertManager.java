package com.tormerio.app.testAlert;

import com.tormerio.commons.util.Logger;

/**
 * Test alerts entry; this app defines no test alerts.
 */
public class TestAlertManager {
    private static final TestAlertManager instance = new TestAlertManager();

    public static TestAlertManager getInstance() {
        return instance;
    }

    /**
     * Only logs the call; no test alerts are loaded.
     */
    public void initialize() {
        Logger.d("TestAlertManager initialized");
    }
}
