/*
 * Runs one HTTP request described by a RequestConfig and reports the outcome through listeners.
 * Builder-style setters fill the config. executeSync then runs performRequest on the calling
 * thread, while execute or executeOn runs it on a new thread and posts callbacks to a Handler.
 * performRequest opens an HttpConnection, sends headers plus an optional upload stream or
 * multipart parts, and reads the body into memory or a download file. It ends in onSuccess or
 * onFailure. State moves from Init to Running, then to Finished, Failed or Canceled, and a request
 * can start only once.
 */
package net.vallara.internal.service.http;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.service.error.AcbError;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    private HttpConnection connection;
    /**
     * Written by cancel or the timeout on the handler thread and read by the worker. Once it is
     * set, the transfer loops stop and postToCaller drops every pending and later callback.
     */
    private volatile boolean canceled = false;
    protected CompleteListener completeListener;
    protected RequestConfig config;
    protected DataListener dataListener;
    protected AcbError error = null;
    private Handler handler;
    /**
     * Stays empty when the body is written to a download file, and may hold a partial body after a
     * cancel.
     */
    private byte[] responseBytes = new byte[0];
    /**
     * Parsed lazily from responseBytes by getResponseJson and then cached.
     */
    private JSONObject responseJson = null;
    private Map<String, String> responseHeaders = new HashMap();
    protected ResultListener resultListener;
    protected ProgressListener progressListener;
    /**
     * Stays -1 until connect succeeds, which makes isSuccessful false for requests that never
     * connected.
     */
    private int statusCode = -1;
    private String statusMessage = "";
    protected RequestState state = RequestState.Init;
    /**
     * Chosen by executeSync or executeOn; it decides whether postToCaller runs callbacks inline or
     * posts them to the handler.
     */
    private boolean synchronous = false;
    /**
     * Only set in asynchronous start; cleanup and performRequest use it to cancel the pending
     * connect timeout.
     */
    private Runnable timeoutRunnable;

    public enum RequestState {
        Init,
        Running,
        Finished,
        Failed,
        Canceled
    }

    public interface CompleteListener {
        void onComplete(HttpRequest httpRequest);
    }

    public interface DataListener {
        void onData(HttpRequest httpRequest, byte[] data, long loaded, long total);
    }

    public interface ProgressListener {
        void onProgress(HttpRequest httpRequest, long progress);
    }

    public interface ResultListener {
        void onFailure(HttpRequest httpRequest, AcbError acbError);

        void onSuccess(HttpRequest httpRequest);
    }

    public HttpRequest(String url, HttpConnection.Method method) {
        this.state = RequestState.Init;
        this.config = new RequestConfig(url);
        this.config.setMethod(method);
    }

    public HttpRequest setResultListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public HttpRequest setDataListener(DataListener listener) {
        this.dataListener = listener;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        this.config.headers.add(name, value);
        return this;
    }

    public HttpRequest addHeaders(Map<String, String> headers) {
        this.config.addHeaders(headers);
        return this;
    }

    public HttpRequest setBody(String body) {
        // Encodes with the platform default charset.
        this.config.setBody(body.getBytes());
        return this;
    }

    public HttpRequest setFormParts(List<FormPart> parts) {
        this.config.setFormParts(parts);
        return this;
    }

    public void executeSync() {
        // No handler and no timer are used here; every listener fires inline on this thread before
        // executeSync returns.
        this.synchronous = true;
        start();
    }

    public void execute() {
        // new Handler() binds to the calling thread's Looper, so execute must be called from a
        // thread that has one, such as the main thread.
        executeOn(new Handler());
    }

    public void executeOn(Handler handler) {
        this.synchronous = false;
        this.handler = handler;
        start();
    }

    public String getUrl() {
        return this.config.url;
    }

    public RequestState getState() {
        return this.state;
    }

    public boolean isSuccessful() {
        boolean finished;
        // Finished is set only inside the posted success callback, so this stays false until that
        // callback has run on the caller's thread.
        if (this.state != RequestState.Finished || this.error != null) {
            finished = false;
        } else {
            finished = true;
        }
        // Statuses 200 through 399 count, so 304 passes while 404 fails even on a Finished
        // request.
        return (this.statusCode >= 200 && this.statusCode < 400) & finished;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public long getContentLength() {
        long contentLength = 0;
        try {
            // A missing header makes parseLong throw on null; any parse failure leaves 0, which
            // then reaches onData as the total.
            contentLength = Long.parseLong(getResponseHeader("Content-Length"));
        } catch (Exception e) {
        }
        return contentLength;
    }

    public String getResponseString() {
        // Decodes with the platform default charset.
        return new String(this.responseBytes);
    }

    public JSONObject getResponseJson() {
        // A failed parse leaves responseJson null, so each later call parses again and returns
        // null again.
        if (this.responseJson == null && this.responseBytes != null) {
            this.responseJson = parseJson(this.responseBytes);
        }
        return this.responseJson;
    }

    protected JSONObject parseJson(byte[] data) {
        JSONObject respData = null;
        try {
            respData = new JSONObject(new String(data));
        } catch (JSONException e) {
        }
        return respData;
    }

    public String getResponseHeader(String name) {
        // Plain HashMap lookup, so the name must match the server's casing exactly; repeated
        // headers come back comma-joined.
        return this.responseHeaders.get(name);
    }

    public AcbError getError() {
        return this.error;
    }

    public void cancel() {
        // No listener is told about a cancel. The worker stops at its next canceled check, and a
        // cancel before start makes start's -101 failure silent as well.
        this.state = RequestState.Canceled;
        cleanup();
    }

    private void cleanup() {
        this.canceled = true;
        // Dropping the listeners means callbacks already queued find nothing to call, even if a
        // post slips past the canceled check.
        clearListeners();
        if (this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }
    }

    /**
     * Fires on the caller's handler when connectTimeout elapses before the connection is made;
     * cleanup then suppresses all later callbacks.
     */
    private void onTimeout() {
        this.state = RequestState.Failed;
        if (this.resultListener != null) {
            this.resultListener.onFailure(this, new AcbError(-107, "Connect timeout"));
        }
        // Setting canceled makes the worker's upload and download loops exit, but a connect that
        // is already blocking only ends at the connection's own timeout. State stays Failed, not
        // Canceled.
        cleanup();
    }

    private AcbError start() {
        AcbError result = null;
        this.error = null;
        // A second start is rejected with -101; onComplete then also marks the state Failed when
        // its callback runs.
        if (this.state != RequestState.Init) {
            this.error = new AcbError(-101, "Connection has run!");
            onComplete(this.error);
            return this.error;
        }
        this.state = RequestState.Running;
        if (this.synchronous) {
            // Only the synchronous path returns the error; the asynchronous path always returns
            // null and reports through listeners.
            result = performRequest();
        } else {
            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    HttpRequest.this.onTimeout();
                }
            };
            // connectTimeout here bounds only the connect: performRequest removes the timer once
            // connected.
            this.handler.postDelayed(this.timeoutRunnable, this.config.connectTimeout);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpRequest.this.performRequest();
                    // Removed after performRequest however it ended. Otherwise a failure before
                    // connect, such as an invalid URL, would reach onFailure and later a second
                    // onFailure from the timer.
                    HttpRequest.this.handler.removeCallbacks(HttpRequest.this.timeoutRunnable);
                }
            }).start();
        }
        return result;
    }

    protected void onComplete(final AcbError error) {
        // Each failure path funnels here. Because the state change happens inside the posted
        // runnable, an asynchronous getState may still read Running right after the failure.
        postToCaller(new Runnable() {
            @Override
            public void run() {
                HttpRequest.this.state = RequestState.Failed;
                if (HttpRequest.this.resultListener != null) {
                    HttpRequest.this.resultListener.onFailure(HttpRequest.this, error);
                }
            }
        });
    }

    // Runs the callback inline when synchronous, otherwise on the caller's handler; skipped once canceled
    private void postToCaller(final Runnable runnable) {
        if (!this.canceled) {
            Runnable safeCallback = new Runnable() {
                @Override
                public void run() {
                    // Checked again at dispatch because cancel or the timeout can run between
                    // posting and execution on the handler thread.
                    if (!HttpRequest.this.canceled) {
                        runnable.run();
                    }
                }
            };
            if (this.synchronous) {
                safeCallback.run();
            } else if (this.handler != null) {
                this.handler.post(safeCallback);
            }
        }
    }

    private void clearListeners() {
        this.resultListener = null;
        this.progressListener = null;
        this.completeListener = null;
        this.dataListener = null;
    }

    protected AcbError performRequest() {
        // These early returns call no listener, unlike the later failure paths.
        if (this.canceled) {
            this.error = new AcbError(-104, "connection is canceled");
            return this.error;
        }
        try {
            HttpConnection.checkUrl(this.config.url);
        } catch (Exception e) {
            this.error = new AcbError(-103, "URL is invalid:" + e.getMessage());
            onComplete(this.error);
            return this.error;
        }
        // The file opened here is closed both after the upload loop and again in the outer
        // finally.
        if (this.config.uploadFile != null) {
            try {
                this.config.uploadStream = new BufferedInputStream(new FileInputStream(this.config.uploadFile));
            } catch (FileNotFoundException e) {
                this.error = new AcbError(-102, "upload file not found");
                onComplete(this.error);
                return this.error;
            }
        }
        try {
            // The factory used depends on the method; without params the plain constructor is used
            // for any method.
            if (this.config.params == null || this.config.params.size() <= 0) {
                this.connection = new HttpConnection(this.config.url, this.config.method);
            } else {
                switch (this.config.method) {
                    case POST:
                        this.connection = HttpConnection.post(this.config.url, this.config.params, true);
                        break;
                    case PUT:
                        this.connection = HttpConnection.put(this.config.url, this.config.params, true);
                        break;
                    case HEAD:
                        this.connection = HttpConnection.head(this.config.url, this.config.params, true);
                        break;
                    case GET:
                        this.connection = HttpConnection.get(this.config.url, this.config.params, true);
                        break;
                    case DELETE:
                        this.connection = HttpConnection.delete(this.config.url, this.config.params, true);
                        break;
                }
            }
            this.connection.useCaches(this.config.useCaches.booleanValue()).connectTimeout(this.config.connectTimeout)
                    .readTimeout(this.config.readTimeout).followRedirects(this.config.followRedirects.booleanValue());
            this.connection.userAgent(this.config.userAgent);
            // Multiple values for one header are joined with semicolons, e.g. Accept with values a
            // and b becomes "a;b". User-Agent is skipped because userAgent already set it.
            Map<String, ArrayList<String>> hs = this.config.headers.getAll();
            if (hs != null && !hs.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> keyValues : hs.entrySet()) {
                    List<String> values = keyValues.getValue();
                    if (values != null && values.size() > 0) {
                        String key = keyValues.getKey();
                        // User-Agent is applied separately above
                        if (!key.equalsIgnoreCase("User-Agent")) {
                            StringBuilder allValues = new StringBuilder(values.get(0));
                            for (int i = 1; i < values.size(); i++) {
                                allValues.append(";").append(values.get(i));
                            }
                            this.connection.header(key, allValues.toString());
                        }
                    }
                }
            }
            // A raw upload stream takes precedence over form parts, and form parts are sent only
            // with POST.
            if (this.config.method == HttpConnection.Method.POST || this.config.method == HttpConnection.Method.PUT) {
                if (this.config.uploadStream != null) {
                    InputStream stream = new BufferedInputStream(this.config.uploadStream, this.config.uploadBufferSize);
                    try {
                        this.connection.prepareOutput();
                        HttpConnection.RequestOutputStream os = this.connection.openOutput();
                        byte[] buf = new byte[this.config.uploadBufferSize];
                        while (true) {
                            int bytesRead = stream.read(buf);
                            // A cancel here only ends the loop; the canceled check before connect
                            // then returns -104.
                            if (bytesRead == -1 || this.canceled) {
                                break;
                            }
                            os.write(buf, 0, bytesRead);
                            final int len = bytesRead;
                            // Reports the size of this chunk, not a running total; three full
                            // 4096-byte reads yield 4096 three times.
                            postToCaller(new Runnable() {
                                @Override
                                public void run() {
                                    if (HttpRequest.this.progressListener != null) {
                                        HttpRequest.this.progressListener.onProgress(HttpRequest.this, len);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        this.error = new AcbError(-105, "Upload File Exception:" + e.getMessage());
                        onComplete(this.error);
                        return this.error;
                    } finally {
                        try {
                            stream.close();
                            this.config.uploadStream.close();
                        } catch (IOException e) {
                        }
                    }
                } else if (this.config.method == HttpConnection.Method.POST && this.config.formParts != null
                        && this.config.formParts.size() > 0) {
                    try {
                        for (FormPart part : this.config.formParts) {
                            if (part.isFile()) {
                                this.connection.progress(new HttpConnection.UploadProgressListener() {
                                    @Override
                                    public void onProgress(final long value, long totalSize) {
                                        // The connection's upload progress is relayed to
                                        // progressListener through postToCaller, so it arrives on
                                        // the caller's thread.
                                        HttpRequest.this.postToCaller(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (HttpRequest.this.progressListener != null) {
                                                    HttpRequest.this.progressListener.onProgress(HttpRequest.this, value);
                                                }
                                            }
                                        });
                                    }
                                });
                                InputStream stream = part.getStream();
                                // A stream set on the part wins; the file is opened only when no
                                // stream is given.
                                if (stream == null) {
                                    try {
                                        stream = new BufferedInputStream(new FileInputStream(part.getFile()));
                                    } catch (FileNotFoundException e) {
                                        this.error = new AcbError(-102, "upload file not found");
                                        onComplete(this.error);
                                        return this.error;
                                    }
                                }
                                this.connection.part(part.getName(), part.getContentType(), part.getFileName(), stream);
                            } else {
                                this.connection.form(part.getName(), part.getValue());
                            }
                        }
                    } catch (IOException e) {
                        this.error = new AcbError(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                        onComplete(this.error);
                        return this.error;
                    }
                }
            }
            // Last cancel check before the blocking connect and response read.
            if (this.canceled) {
                this.error = new AcbError(-104, "connection is canceled");
                return this.error;
            }
            this.connection.connect();
            // handler is null in synchronous mode, where no timer was posted.
            if (this.handler != null) {
                this.handler.removeCallbacks(this.timeoutRunnable);
            }
            this.statusCode = this.connection.code();
            this.statusMessage = this.connection.message();
            Map<String, List<String>> headers = this.connection.headers();
            this.responseHeaders = new HashMap();
            // Values for one header are comma-joined, so two Set-Cookie values become one string.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                this.responseHeaders.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
            }
            // Notifies completeListener once status and headers are stored but before the body is
            // read.
            postToCaller(new Runnable() {
                @Override
                public void run() {
                    if (HttpRequest.this.completeListener != null) {
                        HttpRequest.this.completeListener.onComplete(HttpRequest.this);
                    }
                }
            });
            byte[] b = new byte[this.config.downloadBufferSize];
            BufferedInputStream is = new BufferedInputStream(this.connection.stream(), this.config.downloadBufferSize);
            if (this.config.downloadFile != null) {
                try {
                    // 206 Partial Content resumes by appending to the existing file
                    if (this.statusCode != HttpURLConnection.HTTP_PARTIAL) {
                        // For any status other than 206 the old file is deleted, and the append
                        // flag below is false, so the download starts fresh; a 206 keeps the file
                        // and appends.
                        this.config.downloadFile.delete();
                    }
                    this.config.downloadStream = new BufferedOutputStream(new FileOutputStream(this.config.downloadFile, this.statusCode == HttpURLConnection.HTTP_PARTIAL));
                } catch (Exception e) {
                    this.error = new AcbError(-102, "download file can't access");
                    onComplete(this.error);
                    return this.error;
                }
            }
            // Read once from the stored headers and passed unchanged to every onData call as the
            // total.
            final long contentLength = getContentLength();
            long loadedLen = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while (true) {
                    int count = is.read(b);
                    if (count == -1 || this.canceled) {
                        break;
                    }
                    // Each chunk is copied because b is reused by the next read while the posted
                    // onData may run later on another thread.
                    final byte[] buffer = new byte[count];
                    System.arraycopy(b, 0, buffer, 0, count);
                    loadedLen += count;
                    // The body goes either to memory or to the download file, never both.
                    if (this.config.downloadStream == null) {
                        bos.write(buffer);
                    } else {
                        this.config.downloadStream.write(buffer);
                    }
                    final long l = loadedLen;
                    postToCaller(new Runnable() {
                        @Override
                        public void run() {
                            if (HttpRequest.this.dataListener != null) {
                                HttpRequest.this.dataListener.onData(HttpRequest.this, buffer, l, contentLength);
                            }
                        }
                    });
                }
                if (this.config.downloadStream == null) {
                    this.responseBytes = bos.toByteArray();
                }
            } catch (IOException e) {
                this.error = new AcbError(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                onComplete(this.error);
                return this.error;
            } finally {
                try {
                    is.close();
                    bos.close();
                    if (this.config.downloadStream != null) {
                        this.config.downloadStream.flush();
                        this.config.downloadStream.close();
                    }
                } catch (IOException e) {
                    // Close failures are recorded only when downloading; an in-memory body ignores
                    // them.
                    if (this.config.downloadStream != null) {
                        this.error = new AcbError(-105, "Save Download File, Exception:" + e.getMessage());
                    }
                }
            }
            // Catches the error that the finally above may have set while saving the download
            // file.
            if (this.error != null) {
                onComplete(this.error);
                return this.error;
            }
            // Finished is set on the caller's thread inside this runnable; a cancel before it runs
            // keeps the state Canceled and skips onSuccess.
            postToCaller(new Runnable() {
                @Override
                public void run() {
                    HttpRequest.this.state = RequestState.Finished;
                    if (HttpRequest.this.resultListener != null) {
                        HttpRequest.this.resultListener.onSuccess(HttpRequest.this);
                    }
                }
            });
            return null;
        } catch (Exception e) {
            // Any other failure, such as connect or stream errors, becomes error -1 carrying the
            // exception message.
            this.error = new AcbError(-1, "Exception:" + e.getMessage());
            onComplete(this.error);
            return this.error;
        } finally {
            // Runs for every return inside the try, including failures after the connection was
            // created.
            if (this.connection != null) {
                this.connection.disconnect();
            }
            // Covers returns that skipped the upload loop's close; closing an already closed
            // stream has no effect under Closeable's contract.
            if (this.config.uploadFile != null) {
                try {
                    this.config.uploadStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
