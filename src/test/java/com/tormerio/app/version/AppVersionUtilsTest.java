/*
 * Checks that toVersionCode turns version strings into numbers that keep version order, even when
 * a suffix such as -beta follows the numbers.
 */
package com.tormerio.app.version;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppVersionUtilsTest {

    @Test
    public void versionCodesKeepTheOrderOfVersions() {
        assertTrue(AppVersionUtils.toVersionCode("3.0.0") > AppVersionUtils.toVersionCode("2.9.9"));
        assertTrue(AppVersionUtils.toVersionCode("2.1.4-beta") > AppVersionUtils.toVersionCode("2.1.3"));
    }
}
