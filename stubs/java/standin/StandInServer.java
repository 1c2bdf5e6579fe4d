/*
 * Stand-in HTTP server for the servers the app names: the game server (http://203.0.113.10/api/...,
 * and https for auth_login), the receipt verifier (http://test-service.vendor.example/receipt/...,
 * and its https release URL) and the ip2country service
 * (https://service.vendor.example/ip2country/get). None can be reached from here, and no run may
 * send traffic to them: the build points every JVM's http.proxyHost at 127.0.0.1 and
 * http.proxyPort at this server, so the app's plain requests arrive here with their full URL. It
 * points https.proxyHost and https.proxyPort at this server's tunnel, which joins every CONNECT,
 * whatever host it names, to this server's HTTPS side on 127.0.0.1:443; that side answers with the
 * certificate the build made for the named hosts and the game server's address (the JVMs' trust
 * store). The test JVMs' hosts file also maps the named hosts to 127.0.0.1. Each request is
 * answered by the handler for its path.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
     * Starts the server once per JVM, on the proxy port, on 127.0.0.1:443 (HTTPS) and on the HTTPS
     * proxy port (the tunnel); later calls do nothing.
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
        int tunnelPort = Integer.parseInt(System.getProperty("https.proxyPort", "18090"));
        final ServerSocket tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = tunnel.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        server = created;
        System.out.println("StandInServer: listening on 127.0.0.1:" + port + ", https on 127.0.0.1:443 and tunnel on 127.0.0.1:"
                + tunnelPort);
    }

    /**
     * Answers one CONNECT request by joining the client to 127.0.0.1:443 and copying both ways until
     * either side closes; any other request gets 405.
     */
    private static void tunnel(Socket client) {
        try (Socket from = client) {
            final InputStream in = from.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c == -1) {
                    return;
                }
                head.append((char) c);
            }
            OutputStream out = from.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (final Socket to = new Socket(InetAddress.getByName("127.0.0.1"), 443)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            in.transferTo(to.getOutputStream());
                            to.shutdownOutput();
                        } catch (IOException e) {
                            // the other direction ends too
                        }
                    }
                });
                to.getInputStream().transferTo(out);
            }
        } catch (IOException e) {
            // the client or the HTTPS side closed the connection
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "StandInServer");
        thread.setDaemon(true);
        thread.start();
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
