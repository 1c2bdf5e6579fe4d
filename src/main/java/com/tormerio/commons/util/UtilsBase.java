/*
 * Adds nothing of its own and exposes the library's common utilities under the name UtilsBase.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.CommonUtils;

public class UtilsBase extends CommonUtils {}
