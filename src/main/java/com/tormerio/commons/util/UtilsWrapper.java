/*
 * Adds nothing of its own and exposes the library's map helpers under the name UtilsWrapper.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.MapUtils;

public class UtilsWrapper extends MapUtils {}
