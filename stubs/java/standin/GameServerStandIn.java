/*
 * Stand-in for the word game's own server (http://203.0.113.10/api/...), reached only through the
 * proxy settings and StandInServer. It keeps, per Facebook id, what set_facebook_data last sent and
 * returns it from restore_facebook_data ({} for an id it has never seen), and answers auth_login,
 * which carries the login token and so is served over HTTPS only, with the player's account: a
 * Facebook id kept per login token, and the gold sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class GameServerStandIn implements HttpHandler {

    private final Map<String, String> savedByFid = new ConcurrentHashMap<>();
    private final Map<String, String> fidByToken = new ConcurrentHashMap<>();
    private final AtomicInteger nextFid = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject body;
        try {
            body = new JSONObject(StandInServer.readBody(exchange));
        } catch (JSONException e) {
            StandInServer.respond(exchange, 400, "{\"error\":\"body is not JSON\"}");
            return;
        }
        String fid = body.optString("fid", "");
        if (path.equals("/api/auth_login/")) {
            String token = body.optString("token", "");
            if (!(exchange instanceof HttpsExchange)) {
                StandInServer.respond(exchange, 403, "{\"error\":\"login needs https\"}");
                return;
            }
            if (token.isEmpty()) {
                StandInServer.respond(exchange, 400, "{\"error\":\"missing token\"}");
                return;
            }
            JSONObject account = new JSONObject();
            try {
                account.put("uid", body.optString("uid", ""));
                account.put("fid", fidByToken.computeIfAbsent(token, new Function<String, String>() {
                    @Override
                    public String apply(String newToken) {
                        return String.valueOf(1000001 + nextFid.getAndIncrement());
                    }
                }));
                account.put("gold", body.optString("gold", "0"));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            StandInServer.respond(exchange, 200, account.toString());
        } else if (path.equals("/api/set_facebook_data/")) {
            savedByFid.put(fid, body.toString());
            StandInServer.respond(exchange, 200, body.toString());
        } else if (path.equals("/api/restore_facebook_data/")) {
            String saved = savedByFid.get(fid);
            StandInServer.respond(exchange, 200, saved == null ? "{}" : saved);
        } else {
            StandInServer.respond(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
