/*
 * Maps the library's numeric error codes to AcbError instances with fixed messages, and also
 * builds errors with a custom message or keyed by vendor name.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.utils.AcbError;

/** Builds the ads library's errors. */
public final class ErrorFactory {
    public static final int NO_CONFIG = 1;
    public static final int ADAPTER_NOT_FOUND = 2;
    public static final int SDK_INIT_FAILED = 3;
    public static final int NO_FILL = 4;
    public static final int PLACEMENT_ID_EMPTY = 15;

    private ErrorFactory() {
    }

    /**
     * A code without a case, such as 5, still gets an error, with the message "Error 5".
     */
    public static AcbError create(int code) {
        switch (code) {
            case NO_CONFIG:
                return new AcbError(code, "No config for the placement");
            case ADAPTER_NOT_FOUND:
                return new AcbError(code, "No adapter for the network");
            case SDK_INIT_FAILED:
                return new AcbError(code, "Vendor SDK failed to start");
            case NO_FILL:
                return new AcbError(code, "No ad loaded");
            case PLACEMENT_ID_EMPTY:
                return new AcbError(code, "Placement id is empty");
            default:
                return new AcbError(code, "Error " + code);
        }
    }

    public static AcbError createWithMessage(int code, String message) {
        return new AcbError(code, message);
    }

    /**
     * Uses the key-based constructor, so the vendor name becomes the error's key rather than a
     * numeric code.
     */
    public static AcbError createVendorError(String vendor, String message) {
        return new AcbError(vendor, message);
    }
}
