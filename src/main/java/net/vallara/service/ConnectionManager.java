/*
 * Runs server API requests for ServerConnection objects on one background thread, with response
 * caching and request coalescing. fetch posts to that thread, which first tries to serve a cached
 * ServerResponse. If there is none, it joins an in-flight request with the same cache key, and
 * only otherwise builds and starts a new POST. On completion, every waiting connection receives
 * the same result or error through its own dispatch methods, and the pending entry is removed.
 * pendingRequests and responseCache are unsynchronized and are touched from the posted runnable
 * and from the request listener.
 */
package net.vallara.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.vallara.internal.service.AcbService;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.JsonRequest;
import net.vallara.internal.service.support.Logger;
import net.vallara.service.error.AcbError;

import org.json.JSONObject;

public class ConnectionManager {

    /**
     * Created during class initialisation, which starts the AcbService handler thread at that
     * moment.
     */
    public static final ConnectionManager instance = new ConnectionManager();
    public final Handler handler;

    // Connections waiting for the same cache key share one request.
    private Map<String, ArrayList<ServerConnection>> pendingRequests = new HashMap<>();

    /**
     * Because sizeOf returns 1, the limit of 100 counts entries, and adding a 101st key evicts the
     * least recently used one.
     */
    private LruCache<String, ServerResponse> responseCache = new LruCache<String, ServerResponse>(100) {
        @Override
        protected int sizeOf(String key, ServerResponse value) {
            return 1;
        }
    };

    private ConnectionManager() {
        HandlerThread thread = new HandlerThread("AcbService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns immediately; the cache and pending lookups run later on the handler thread. The
     * application context is read on the caller's thread before the work is posted.
     */
    void fetch(final ServerConnection connection) {
        final Context appContext = AcbService.getContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String key = connection.getCacheKey();
                ServerResponse value = responseCache.get(key);
                if (value != null) {
                    Logger.info(appContext, "ServerAPIConnection - from cache, key=" + key + " object=" + value);
                    connection.dispatchResult(value);
                } else {
                    ArrayList<ServerConnection> list = pendingRequests.get(key);
                    // A connection whose key is already in flight, such as a second
                    // IpLocaleConnection registration, joins the list. It receives the first
                    // request's outcome instead of sending another request.
                    if (list != null) {
                        Logger.info(appContext, "ServerAPIConnection - attached, key=" + key);
                        list.add(connection);
                    } else {
                        list = new ArrayList<>();
                        list.add(connection);
                        pendingRequests.put(key, list);

                        String url = connection.getUrl();
                        JSONObject parameter = connection.buildParams();

                        Logger.info(appContext, "ServerAPIConnection - start, key=" + key + " url=" + url + "\nparameter=" + parameter);

                        JsonRequest request = new JsonRequest(appContext, url, HttpConnection.Method.POST, parameter);
                        request.setListener(new JsonRequest.Listener() {
                            @Override
                            public void onSuccess(final JSONObject response) {
                                Logger.info(appContext, "ServerAPIConnection - success, key=" + key + ", response=" + response);

                                JSONObject data = response.optJSONObject("data");
                                JSONObject meta = response.optJSONObject("meta");
                                // A response with no meta, or with a meta code other than 200,
                                // fails every waiter, and nothing is cached.
                                if (meta == null || meta.optInt("code") != 200) {
                                    Logger.info(appContext, "ServerAPIConnection - data error");
                                    fail(new AcbError(1, "DataError"));
                                    return;
                                }

                                // When data is absent, the waiters receive a null response and
                                // nothing is cached. Otherwise the parsed object is cached under
                                // the key, so later fetches for that key are answered without a
                                // request.
                                ServerResponse value = data == null ? null : connection.parseResponse(data);
                                if (data != null) {
                                    responseCache.put(key, value);
                                }
                                Logger.info(appContext, "ServerAPIConnection - object created, key=" + key + " object=" + value);
                                ArrayList<ServerConnection> list = pendingRequests.get(key);
                                if (list != null) {
                                    for (ServerConnection connection : list) {
                                        connection.dispatchResult(value);
                                    }
                                }

                                // Removing the key after dispatch lets the next uncached fetch
                                // start a fresh request.
                                pendingRequests.remove(key);
                            }

                            @Override
                            public void onError(AcbError error) {
                                Logger.info(appContext, "ServerAPIConnection - failure, key=" + key + ", error=" + error);
                                fail(error);
                            }

                            // Errors are never cached, so a later fetch with the same key sends
                            // the request again.
                            private void fail(AcbError error) {
                                ArrayList<ServerConnection> list = pendingRequests.get(key);
                                if (list != null) {
                                    for (ServerConnection connection : list) {
                                        connection.dispatchError(error);
                                    }
                                }

                                pendingRequests.remove(key);
                            }
                        });

                        request.start();
                    }
                }
            }
        });
    }

}
