/*
 * Adds nothing of its own and exposes the library's logging helpers under this package as Logger.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.LogUtils;

public class Logger extends LogUtils {}
