/*
 * The constructor builds a JsonHttpRequest, and start attaches a result listener that sorts the
 * HTTP outcome into onSuccess or onError before executing it. The listener must be set before
 * start, because the callbacks use it without a null check.
 */
package net.vallara.internal.service.http;

import android.content.Context;

import net.vallara.service.error.AcbError;

import org.json.JSONObject;

/**
 * Posts a JSON object and answers with the JSON object the server returns. start must be called on
 * a thread with a Looper; the listener is called on that thread.
 */
public class JsonRequest {

    public interface Listener {
        void onSuccess(JSONObject response);

        void onError(AcbError error);
    }

    private final JsonHttpRequest request;
    private Listener listener;

    public JsonRequest(Context context, String url, HttpConnection.Method method, JSONObject params) {
        // params is sent as the JSON request body.
        request = new JsonHttpRequest(url, method, params);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        request.setResultListener(new HttpRequest.ResultListener() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                JSONObject json = httpRequest.getResponseJson();
                // The status is checked before the body: a failing status reports its code and
                // message even when a JSON body came back. A good status whose body is not a JSON
                // object (getResponseJson gave null) reports bad_response_received.
                if (!httpRequest.isSuccessful()) {
                    listener.onError(new AcbError(httpRequest.getStatusCode(), httpRequest.getStatusMessage()));
                } else if (json == null) {
                    listener.onError(new AcbError("bad_response_received", "response is not a JSON object"));
                } else {
                    listener.onSuccess(json);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, AcbError error) {
                // Failures that HttpRequest reports are passed on unchanged.
                listener.onError(error);
            }
        });
        request.execute();
    }
}
