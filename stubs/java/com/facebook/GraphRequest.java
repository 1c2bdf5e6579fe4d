/*
 * Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest). The Graph API
 * cannot be reached from here and nothing is sent: executeAsync answers on the main thread with a
 * response carrying that error (or a missing-token error when nobody is signed in).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(graphPath,
                accessToken == null ? "no access token" : "Graph API not reachable");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }
}
