/*
 * Adds nothing of its own and exposes the library's compatibility utilities under this package
 * name.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.CompatibilityUtils;

public class DeviceInfoCompat extends CompatibilityUtils {}
