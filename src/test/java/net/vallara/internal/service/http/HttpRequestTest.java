/*
 * Checks that HttpRequest's connect timeout does not cut off a transfer that has already
 * connected. A local HttpServer sends the first half of an 8-byte body, then blocks on a latch.
 * The test waits until the data listener sees those first bytes and advances the main looper's
 * clock past the timeout. It then releases the rest and expects success with the whole body.
 */
package net.vallara.internal.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dravorio.wordgrams.PlayDeviceApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import net.vallara.service.error.AcbError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /** A download that connects at once but lasts longer than the connect timeout still succeeds. */
    @Test
    public void slowDownloadOutlastsTheConnectTimeout() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length, 8, is "part" plus "rest", so the client keeps waiting for the
            // second half.
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("part".getBytes(StandardCharsets.UTF_8));
                // Flushing sends the first four bytes before the handler blocks on the latch.
                out.flush();
                rest.await();
                out.write("rest".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    HttpConnection.Method.GET);
            // A 1000 ms connect timeout sits well inside the 2000 ms the test lets pass below.
            request.config.connectTimeout = 1000;
            // One-element arrays let the listener callbacks record results that the test reads
            // afterwards.
            AcbError[] failure = {null};
            boolean[] done = {false};
            request.setResultListener(new HttpRequest.ResultListener() {
                @Override
                public void onFailure(HttpRequest r, AcbError e) {
                    failure[0] = e;
                }

                @Override
                public void onSuccess(HttpRequest r) {
                    done[0] = true;
                }
            });
            long[] loaded = {0};
            // sofar is the byte count received so far, so any value above zero means the
            // connection is up.
            request.setDataListener((r, data, sofar, total) -> loaded[0] = sofar);
            request.executeOn(new Handler(Looper.getMainLooper()));
            // the first part has arrived: the connection stands, then the transfer outlasts the timeout
            PlayDeviceApplication.await(() -> loaded[0] > 0 ? true : null);
            // The main looper's clock moves forward 2000 ms, which runs any task delayed on it up
            // to that point while the body is still incomplete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            rest.countDown();
            PlayDeviceApplication.await(() -> done[0] || failure[0] != null ? true : null);
            assertNull(failure[0]);
            assertEquals("partrest", request.getResponseString());
        } finally {
            // The latch is released again here so the handler thread cannot stay blocked if the
            // test fails early. A second countDown on a latch already at zero does nothing.
            rest.countDown();
            server.stop(0);
        }
    }
}
