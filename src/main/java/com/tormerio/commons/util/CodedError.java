/*
 * Error info built from a numeric code and a description, both passed unchanged to the library
 * superclass.
 */
package com.tormerio.commons.util;

import net.vallara.common.utils.ErrorInfo;

public class CodedError extends ErrorInfo {
    public CodedError(int errorCode, String description) {
        super(errorCode, description);
    }
}
