/*
 * Stand-in HTTP server for the servers the app names: the game server (http://203.0.113.10/api/...)
 * and the receipt verifier (http://test-service.vendor.example/receipt/...). Neither can be reached
 * from here, and no run may send traffic to them: the build points every JVM's http.proxyHost at
 * 127.0.0.1 and http.proxyPort at this server, so the app's requests arrive here with their full
 * URL and are answered by the handler for their path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInServer {

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server on the proxy port once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        created.createContext("/api/", new GameServerStandIn());
        created.createContext("/receipt/", new ReceiptVerifierStandIn());
        created.start();
        server = created;
        System.out.println("StandInServer: listening on 127.0.0.1:" + port);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
