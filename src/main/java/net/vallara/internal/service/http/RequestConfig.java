/*
 * A plain holder of one request's settings, with package-level fields and defaults: GET, no
 * caching, a 15000 ms connect timeout and a 30000 ms read timeout, redirects followed, and
 * 8192-byte upload and download buffers. A body can be given as bytes, a stream, a file or form
 * parts.
 */
package net.vallara.internal.service.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one HttpRequest, read by it field by field.
 */
class RequestConfig {
    /** Request headers; a name may carry several values. */
    static class Headers {
        /**
         * Values under one name keep their insertion order; the names themselves have no order,
         * since HashMap is unordered.
         */
        private final HashMap<String, ArrayList<String>> all = new HashMap<>();

        /**
         * Adding the same name twice keeps both values: add("Accept", "a") then add("Accept", "b")
         * gives [a, b].
         */
        void add(String name, String value) {
            ArrayList<String> values = all.get(name);
            if (values == null) {
                values = new ArrayList<>();
                all.put(name, values);
            }
            values.add(value);
        }

        Map<String, ArrayList<String>> getAll() {
            // Returns the live map rather than a copy, so a caller's changes show up here.
            return all;
        }
    }

    String url;
    HttpConnection.Method method = HttpConnection.Method.GET;
    final Headers headers = new Headers();
    Map<?, ?> params;
    List<FormPart> formParts;
    File uploadFile;
    InputStream uploadStream;
    int uploadBufferSize = 8192;
    File downloadFile;
    OutputStream downloadStream;
    int downloadBufferSize = 8192;
    Boolean useCaches = false;
    int connectTimeout = 15000;
    int readTimeout = 30000;
    Boolean followRedirects = true;
    String userAgent;

    RequestConfig(String url) {
        this.url = url;
    }

    void setMethod(HttpConnection.Method method) {
        this.method = method;
    }

    void addHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            this.headers.add(e.getKey(), e.getValue());
        }
    }

    void setBody(byte[] body) {
        // Wraps the bytes in a new stream, replacing any uploadStream set before.
        this.uploadStream = new ByteArrayInputStream(body);
    }

    void setFormParts(List<FormPart> parts) {
        this.formParts = parts;
    }
}
