/*
 * Stand-in HTTP server for the servers the app names: the game server (http://203.0.113.10/api/...),
 * the receipt verifier (http://test-service.vendor.example/receipt/..., and its https release URL)
 * and the ip2country service (https://service.vendor.example/ip2country/get). None can be reached
 * from here, and no run may send traffic to them: the build points every JVM's http.proxyHost at
 * 127.0.0.1 and http.proxyPort at this server, so the app's plain requests arrive here with their
 * full URL. HTTPS ignores the proxy: the test JVMs' hosts file maps the named hosts to 127.0.0.1,
 * where this server also answers HTTPS on port 443 with the certificate the build made (the JVMs'
 * trust store). Each request is answered by the handler for its path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM, on the proxy port and on 127.0.0.1:443 (HTTPS); later calls
     * do nothing.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        GameServerStandIn game = new GameServerStandIn();
        ReceiptVerifierStandIn receipts = new ReceiptVerifierStandIn();
        IpCountryStandIn countries = new IpCountryStandIn();
        for (HttpServer each : new HttpServer[] {created, secure}) {
            each.createContext("/api/", game);
            each.createContext("/receipt/", receipts);
            each.createContext("/ip2country/", countries);
            each.start();
        }
        server = created;
        System.out.println("StandInServer: listening on 127.0.0.1:" + port + " and https on 127.0.0.1:443");
    }

    /** Serves the certificate of the build's key store, which the test JVMs trust. */
    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
