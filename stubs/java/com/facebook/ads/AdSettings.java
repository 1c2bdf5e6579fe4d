// Stand-in for Audience Network's AdSettings (com.facebook.ads): only the members the app calls.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    /** Marks a device (by its hashed id) as one that gets test ads. */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
