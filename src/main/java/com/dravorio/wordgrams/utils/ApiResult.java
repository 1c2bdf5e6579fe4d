package com.dravorio.wordgrams.utils;

import org.json.JSONObject;

public class ApiResult {
    public static String successed = "successed";
    public static String cancel = "cancel";
    public static String failure = "failure";

    public static String kResult = "result";
    public static String kAccountType = "account_type";

    /**
     * Each of these holds the matching status word above under the kResult key.
     */
    public static String json_successed = "{\"result\" : \"successed\"}";
    public static String json_cancel = "{\"result\" : \"cancel\"}";
    public static String json_failure = "{\"result\" : \"failure\"}";

    /**
     * msg goes into the JSON text as a quoted JSON string, so any quote, backslash or newline in it
     * is escaped.
     */
    public static String failure(String msg) {
        return String.format("{\"result\" : \"failure\", \"msg\" : %s}", JSONObject.quote(msg));
    }
    public static String failure() {
        return ApiResult.json_failure;
    }
}
