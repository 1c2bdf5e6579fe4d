/*
 * Base class for one server API call. Subclasses supply the URL, body, cache key and parser.
 * register hands the call to ConnectionManager, which reports back through dispatchResult or
 * dispatchError on the registering thread.
 */
package net.vallara.service;

import android.os.Handler;

import net.vallara.service.error.AcbError;

import org.json.JSONObject;

abstract class ServerConnection {

    protected ServerConnection() {
    }

    private Handler handler;

    /**
     * The calling thread needs a Looper. The handler also serves as a registered flag, so repeated
     * calls do not fetch again.
     */
    public void register() {
        if (handler == null) {
            handler = new Handler();
            ConnectionManager.instance.fetch(this);
        }
    }

    String getBaseUrl() {
        return "https://service.vendor.example";
    }

    /**
     * Posting through the handler keeps onSuccess and onError off the manager's thread.
     */
    void dispatchResult(final ServerResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        });
    }

    void dispatchError(final AcbError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }

    protected abstract ServerResponse parseResponse(JSONObject data);

    protected abstract void onSuccess(ServerResponse response);

    protected abstract void onError(AcbError serviceError);

    protected abstract String getCacheKey();

    protected abstract JSONObject buildParams();

    protected abstract String getUrl();
}
