/*
 * Checks that dotted keys passed to CCNativeAPIProxy read values from the app's JSON config asset,
 * and that lists and maps come back as JSON text while strings come back as they are.
 */
package com.tormerio.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scripts read the app's JSON config asset by dotted key. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void dottedKeysReadTheConfigAsset() {
        assertEquals("[\"TypeError: t is undefined\",\"Script error.\"]",
                CCNativeAPIProxy.getConfigList("Application.jsExceptionFilter"));
        assertEquals("{\"appid\":\"YOUR_CHARTBOOST_APP_ID\",\"appsignature\":\"YOUR_CHARTBOOST_APP_SIGNATURE\"}",
                CCNativeAPIProxy.getConfigMap("adAdapter.chartboostrewardedvideo"));
        assertEquals("non_consumable", CCNativeAPIProxy.getConfigString("IapProducts.remove_ads"));

        // missing keys, and values of another type, give the defaults
        assertEquals("null", CCNativeAPIProxy.getConfigList("Application.noSuchList"));
        // remove_ads holds a string, so the path cannot go down to a deeper key.
        assertEquals("null", CCNativeAPIProxy.getConfigMap("IapProducts.remove_ads.deeper"));
        // A list asked for as a string gives a Java null.
        assertNull(CCNativeAPIProxy.getConfigString("Application.jsExceptionFilter"));
        // Integers and booleans come back as text, with "0" and "false" as their defaults.
        assertEquals("0", CCNativeAPIProxy.getConfigInt("IapProducts.remove_ads"));
        assertEquals("false", CCNativeAPIProxy.getConfigBoolean("Application.noSuchFlag"));
    }
}
