/*
 * Holds an error as either a string key or an integer code, plus a message, optional extra values
 * and an optional chained cause. Getters turn a null key or message into an empty string, and the
 * map of extra values is created only when first needed.
 */
package net.vallara.service.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AcbError simple wrap error message and other debug information.
 */
public class AcbError {

    /**
     * Null when the integer-code constructor is used, and toString then prints the code instead.
     */
    private String key;
    private String message;
    private Map<String, Object> userInfo;

    private AcbError cause;

    /**
     * Stays 0 when a key constructor is used.
     */
    private int code;

    public AcbError(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public AcbError(String key, String message, Map<String, Object> userInfo) {
        this.key = key;
        this.message = message;
        this.userInfo = userInfo;
    }

    public AcbError(int errCode, String errMsg) {
        this.code = errCode;
        this.message = errMsg;
    }

    /**
     * @return The error key, or an empty string.
     */
    public String getKey() {
        return key == null ? "" : key;
    }

    /**
     * @return The error message, or an empty string.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    /**
     * @return Additional error info, created on first access.
     */
    public Map<String, Object> getUserInfo() {
        // Lazy creation means putUserInfo on a new error never writes into a null map.
        if (userInfo == null) {
            userInfo = new HashMap<>();
        }
        return userInfo;
    }

    /**
     * Putting anything you get the information later.
     */
    public void putUserInfo(String k, Object v) {
        getUserInfo().put(k, v);
    }

    /**
     * @param cause The original error.
     */
    public void setCause(AcbError cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("AcbError(");
        // The key wins over the code: AcbError("net", "down") prints
        // "AcbError(key=net,message=down)", while AcbError(404, "x") prints
        // "AcbError(code=404,message=x)".
        if (key != null) {
            buf.append("key=").append(key);
        } else {
            buf.append("code=").append(code);
        }
        if (!TextUtils.isEmpty(message)) {
            buf.append(",message=").append(message);
        }
        if (userInfo != null && !userInfo.isEmpty()) {
            // Every entry except the first gets a leading comma, so entries a=1 and b=2 print as
            // userInfo={a:1,b:2}.
            boolean isfirst = true;
            buf.append(",userInfo={");
            for (Map.Entry<String, Object> e : userInfo.entrySet()) {
                if (isfirst) {
                    isfirst = false;
                } else {
                    buf.append(",");
                }
                buf.append(e.getKey()).append(":").append(e.getValue());
            }
            buf.append("}");
        }
        if (cause != null) {
            // Recurses down the cause chain, and each nested error adds its own parentheses.
            buf.append(",original=").append(cause.toString());
        }
        buf.append(")");
        return buf.toString();
    }
}
