package com.tormerio.commons.util;

/**
 * Main-process setup of the commons library; it has nothing to start in this app.
 */
public class MainProcessInitializer {

    public static void initialize() {
        // Only logs the call; nothing is started.
        Logger.d("MainProcessInitializer initialized");
    }
}
