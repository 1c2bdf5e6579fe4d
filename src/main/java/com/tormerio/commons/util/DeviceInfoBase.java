/*
 * Adds nothing of its own and exposes the library's device-information utilities under this
 * package.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.DeviceInfoUtils;

public class DeviceInfoBase extends DeviceInfoUtils {}
