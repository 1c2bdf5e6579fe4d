package net.vallara.internal.service.http;

import org.json.JSONObject;

/**
 * An HttpRequest whose body is a JSON object.
 */
public class JsonHttpRequest extends HttpRequest {

    public JsonHttpRequest(String url, HttpConnection.Method method, JSONObject body) {
        super(url, method);
        // Always sent as application/json.
        addHeader("Content-Type", "application/json");
        // body must not be null. It is sent as the text of the JSON object.
        setBody(body.toString());
    }

    /**
     * How long the response may be cached, in milliseconds, from its Cache-Control max-age; 0 when
     * it names none.
     */
    public long getCacheDuration() {
        String cacheControl = getResponseHeader("Cache-Control");
        if (cacheControl != null) {
            for (String directive : cacheControl.split(",")) {
                directive = directive.trim();
                // Only the first max-age counts, matched case-sensitively. "no-cache, max-age=60"
                // gives 60000.
                if (directive.startsWith("max-age=")) {
                    try {
                        // substring(8) skips "max-age=". Text such as "max-age=abc" gives 0.
                        return Long.parseLong(directive.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
