/*
 * Describes one field of a multipart POST body. HttpRequest sends it as a plain form value unless
 * isFile reports a stream or a file. For a file part it uploads the stream and opens the file only
 * when no stream is set.
 */
package net.vallara.internal.service.http;

import java.io.File;
import java.io.InputStream;

public class FormPart {
    private String name = "";
    private String value = "";
    private String contentType = "";
    private String fileName = "";
    private InputStream stream = null;
    private File file = null;

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isFile() {
        // The constructor leaves both null, so the parts it builds always count as plain values.
        return this.stream != null || this.file != null;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getFileName() {
        return this.fileName;
    }

    public InputStream getStream() {
        return this.stream;
    }

    public File getFile() {
        return this.file;
    }
}
