package com.tormerio.app.framework;

import com.tormerio.commons.util.Logger;

/**
 * Per-process framework setup; nothing beyond what HSApplication does is needed in this app.
 */
public class FrameworkInitializer {

    public static void initialize() {
        // Only logs the call; there is nothing to set up.
        Logger.d("FrameworkInitializer initialized");
    }
}
