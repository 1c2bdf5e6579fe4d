package net.vallara.ads.common.error;

import net.vallara.service.error.AcbError;

/** An ad load or show error, with the key, message and user info of the service errors. */
public class AdError extends AcbError {

    /**
     * The numeric code form; the other constructor identifies the error by a text key.
     */
    public AdError(int code, String message) {
        super(code, message);
    }

    public AdError(String key, String message) {
        super(key, message);
    }
}
