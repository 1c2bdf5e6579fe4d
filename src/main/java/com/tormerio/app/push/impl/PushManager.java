package com.tormerio.app.push.impl;

import com.tormerio.commons.util.Logger;

/**
 * Push messaging entry; this app registers for no push service.
 */
public class PushManager {

    public static void initialize() {
        // Only logs the call; no push service is registered.
        Logger.d("PushManager initialized");
    }
}
