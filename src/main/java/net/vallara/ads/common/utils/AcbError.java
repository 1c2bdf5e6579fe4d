package net.vallara.ads.common.utils;

import net.vallara.ads.common.error.AdError;

/** The error the adapters and vendor managers report; usable wherever an AdError is expected. */
public class AcbError extends AdError {

    /**
     * The same two forms as AdError: a numeric code, or a text key such as a vendor name.
     */
    public AcbError(int code, String message) {
        super(code, message);
    }

    public AcbError(String key, String message) {
        super(key, message);
    }
}
