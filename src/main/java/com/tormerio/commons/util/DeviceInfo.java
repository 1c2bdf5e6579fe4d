/*
 * Reports the device model string directly from the platform's Build.MODEL field.
 */
package com.tormerio.commons.util;

import android.os.Build;

public class DeviceInfo {
    public static String getModel() {
        return Build.MODEL;
    }
}
