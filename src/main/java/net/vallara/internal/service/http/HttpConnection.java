/*
 * Wraps one HttpURLConnection, opened for a URL and method, with chainable setters for caching,
 * timeouts, redirects and headers. The static factories add a query string built from a parameter
 * map before the connection is opened. A body is either raw bytes written to the stream from
 * openOutput, or multipart parts added by part and form, which open that same stream on demand and
 * write a boundary before each part. Settings and headers must be applied before the body is
 * opened or the request sent, because HttpURLConnection connects at that point and refuses later
 * changes.
 */
package net.vallara.internal.service.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange on java.net.HttpURLConnection (which follows the http.proxyHost/http.proxyPort
 * settings). The request body is written through openOutput or as multipart parts; code() ends the
 * body and sends the request.
 */
public class HttpConnection {
    /**
     * The fixed multipart boundary goes into the Content-Type header and around every part, so its
     * text must not appear inside any part's bytes.
     */
    private static final String BOUNDARY = "00content0boundary00";

    public enum Method {
        GET, POST, PUT, HEAD, DELETE
    }

    public interface UploadProgressListener {
        void onProgress(long uploaded, long total);
    }

    /**
     * Passes writes and close straight to the connection's output stream; code() relies on close
     * to finish the body.
     */
    public static class RequestOutputStream extends OutputStream {
        private final OutputStream out;

        RequestOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    private final HttpURLConnection connection;
    /**
     * Created by the first openOutput and set back to null by code() after it has been closed.
     */
    private RequestOutputStream output;
    /**
     * True from the first startPart until code(). It decides whether the next part needs a leading
     * CRLF and whether code() writes the closing boundary.
     */
    private boolean multipart;
    private UploadProgressListener progress;
    /**
     * Running total of file bytes written by part() across all parts; form() values are not
     * counted.
     */
    private long uploaded;

    public HttpConnection(String url, Method method) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
        } catch (IOException e) {
            // A malformed URL, or a failure to open the connection, is rethrown as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /** Throws when the url is not an http or https URL. */
    public static void checkUrl(String url) throws IOException {
        // new URL itself throws MalformedURLException, an IOException, for text with no known
        // protocol, so that case also throws.
        String protocol = new URL(url).getProtocol();
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new IOException("unsupported protocol " + protocol);
        }
    }

    public static HttpConnection get(String url, Map<?, ?> params, boolean encode) {
        return new HttpConnection(withQuery(url, params, encode), Method.GET);
    }

    public static HttpConnection post(String url, Map<?, ?> params, boolean encode) {
        return new HttpConnection(withQuery(url, params, encode), Method.POST);
    }

    public static HttpConnection put(String url, Map<?, ?> params, boolean encode) {
        return new HttpConnection(withQuery(url, params, encode), Method.PUT);
    }

    public static HttpConnection head(String url, Map<?, ?> params, boolean encode) {
        return new HttpConnection(withQuery(url, params, encode), Method.HEAD);
    }

    public static HttpConnection delete(String url, Map<?, ?> params, boolean encode) {
        return new HttpConnection(withQuery(url, params, encode), Method.DELETE);
    }

    private static String withQuery(String url, Map<?, ?> params, boolean encode) {
        StringBuilder sb = new StringBuilder(url);
        // The query starts with '?' unless the URL already has one, and each later pair is joined
        // with '&': url "a?x=1" with params {b=2} gives "a?x=1&b=2". Empty params leave the URL
        // unchanged.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" rather than
                // skipping it.
                String k = String.valueOf(e.getKey());
                String v = String.valueOf(e.getValue());
                // With encode true, URLEncoder form-encodes both sides, so "a b" becomes "a+b".
                // With false the text is added as given.
                sb.append(separator).append(encode ? URLEncoder.encode(k, "UTF-8") : k)
                        .append('=').append(encode ? URLEncoder.encode(v, "UTF-8") : v);
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public HttpConnection useCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
        return this;
    }

    public HttpConnection connectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
        return this;
    }

    public HttpConnection readTimeout(int timeout) {
        connection.setReadTimeout(timeout);
        return this;
    }

    public HttpConnection followRedirects(boolean follow) {
        connection.setInstanceFollowRedirects(follow);
        return this;
    }

    public HttpConnection userAgent(String userAgent) {
        // A null agent keeps the connection's default User-Agent.
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return this;
    }

    public HttpConnection header(String name, String value) {
        // setRequestProperty replaces any earlier value set under the same name.
        connection.setRequestProperty(name, value);
        return this;
    }

    public HttpConnection prepareOutput() {
        connection.setDoOutput(true);
        return this;
    }

    /**
     * Returns the same wrapper on repeated calls until code() clears it. getOutputStream makes the
     * connection connect, so headers set after this come too late.
     */
    public RequestOutputStream openOutput() throws IOException {
        if (output == null) {
            prepareOutput();
            output = new RequestOutputStream(connection.getOutputStream());
        }
        return output;
    }

    public HttpConnection progress(UploadProgressListener listener) {
        this.progress = listener;
        return this;
    }

    /**
     * Opens the multipart body on first use, copies the stream in 8 KB chunks and reports the
     * running byte total after each chunk, with total always -1. The input stream is closed even
     * when a read or write fails.
     */
    public HttpConnection part(String name, String contentType, String fileName, InputStream part) throws IOException {
        startPart(name, fileName, contentType);
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = part.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                uploaded += n;
                if (progress != null) {
                    progress.onProgress(uploaded, -1);
                }
            }
        } finally {
            part.close();
        }
        return this;
    }

    public HttpConnection form(String name, String value) throws IOException {
        startPart(name, null, null);
        // The value is written as UTF-8 bytes, and its part has no Content-Type line.
        output.write(value.getBytes("UTF-8"));
        return this;
    }

    private void startPart(String name, String fileName, String contentType) throws IOException {
        // The first part sets the multipart Content-Type header before opening the body stream,
        // because headers cannot change once the connection has connected.
        if (!multipart) {
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            openOutput();
            output.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
            multipart = true;
        } else {
            // Later parts start with CRLF, so the previous part's data ends before the next
            // boundary line.
            output.write(("\r\n--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
        }
        // For name "file", fileName "a.png" and contentType "image/png" this builds
        // Content-Disposition: form-data; name="file"; filename="a.png", then Content-Type:
        // image/png, then a blank line.
        StringBuilder head = new StringBuilder("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null && !fileName.isEmpty()) {
            head.append("; filename=\"").append(fileName).append('"');
        }
        head.append("\r\n");
        if (contentType != null && !contentType.isEmpty()) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        // The extra CRLF ends the header block, and the part's data follows right after it.
        output.write(head.append("\r\n").toString().getBytes("UTF-8"));
    }

    /** Connects, if not connected yet; set the headers and output before. */
    public void connect() throws IOException {
        connection.connect();
    }

    /** Ends and closes any request body, then sends the request and returns the status code. */
    public int code() throws IOException {
        // Runs only when a body was opened. Afterwards output is null, so a repeated code() just
        // returns the status the connection already holds.
        if (output != null) {
            if (multipart) {
                // The closing boundary ends with "--", which marks the end of the multipart body.
                output.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                multipart = false;
            }
            output.close();
            output = null;
        }
        return connection.getResponseCode();
    }

    public String message() throws IOException {
        // A missing reason phrase gives null here, which becomes an empty string.
        String message = connection.getResponseMessage();
        return message == null ? "" : message;
    }

    /**
     * Response headers with their names in the usual form (e.g. "Content-Length"), whatever case
     * the server used; the status line is left out.
     */
    public Map<String, List<String>> headers() {
        Map<String, List<String>> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            // When two server names differ only in case, both map to the same canonical key, and
            // whichever comes later in iteration replaces the other.
            if (e.getKey() != null) {
                headers.put(canonical(e.getKey()), e.getValue());
            }
        }
        return headers;
    }

    /**
     * Upper-cases the first character and each one after a hyphen, and lower-cases the rest:
     * "content-TYPE" becomes "Content-Type".
     */
    private static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = true;
        for (char c : name.toCharArray()) {
            sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = c == '-';
        }
        return sb.toString();
    }

    /** The response body; for a status of 400 or more, the error body (empty when there is none). */
    public InputStream stream() throws IOException {
        // Calls code() first, so any pending body is finished and the request sent before the
        // response is read.
        InputStream in = code() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // getErrorStream returns null when the server sent no error body, and an empty stream
        // spares callers a null check.
        return in == null ? new ByteArrayInputStream(new byte[0]) : in;
    }

    public void disconnect() {
        connection.disconnect();
    }
}
