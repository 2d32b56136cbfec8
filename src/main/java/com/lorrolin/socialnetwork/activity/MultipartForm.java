/*
 * Builds one multipart/form-data POST. The constructor opens the connection with its headers,
 * field and file then write parts in call order, and send closes the body and parses the reply as
 * JSON. send must come last, since it closes the output stream.
 */
package com.lorrolin.socialnetwork.activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST to the backend, as the upload tasks send their fields and files.
 */
class MultipartForm {

    /**
     * Body bytes must never contain this boundary line, or the server would split the part there.
     */
    private static final String BOUNDARY = "----LorrolinUpload";
    private final HttpURLConnection connection;
    private final DataOutputStream out;

    MultipartForm(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Getting the output stream starts the request, so the method and headers must be set
        // first.
        out = new DataOutputStream(connection.getOutputStream());
    }

    /** A text field; null is sent as "". */
    void field(String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    void file(String name, File file, String contentType) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n");
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory before writing.
            out.write(read(in));
        }
        out.writeBytes("\r\n");
    }

    /** Ends the form and returns the server's JSON answer. */
    JSONObject send() throws Exception {
        // The closing boundary ends with "--".
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        out.close();
        // For an HTTP error status getInputStream throws, so send fails instead of parsing an
        // error page.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(read(in), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
