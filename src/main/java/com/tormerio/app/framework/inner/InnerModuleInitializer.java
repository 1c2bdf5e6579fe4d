package com.tormerio.app.framework.inner;

import com.tormerio.commons.util.Logger;

/**
 * Setup of the framework's inner modules; this app has none to start.
 */
public class InnerModuleInitializer {

    public static void initialize() {
        // Only logs the call; nothing is started.
        Logger.d("InnerModuleInitializer initialized");
    }
}
