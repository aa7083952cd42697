/*
 * Volley request that builds a multipart/form-data body in memory and parses the answer as JSON.
 * getBody calls writeBody, which HttpMultipartPost also uses to stream the same format. Both use
 * BOUNDARY, so the header and the body's separators match. Volley parses the answer with
 * parseNetworkResponse off the main thread, then passes the object to deliverResponse on the main
 * thread.
 */
package com.elrinex.app.zlsdk.entity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A multipart/form-data POST of text fields and files; the answer is read as UTF-8 JSON.
 */
public class MultipartRequest<T> extends Request<JSONObject> {
    /**
     * Package-visible so HttpMultipartPost can name it in its header; it must not occur inside any
     * field value or file.
     */
    static final String BOUNDARY = "----zlsdk-multipart-boundary";

    private final Response.Listener<JSONObject> mListener;
    /**
     * Values may be of any type; each is written in its string form.
     */
    private final Map<String, ?> mParams;
    private final Map<String, File> mFiles;

    public MultipartRequest(String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, Map<String, ?> params,
                            Map<String, File> files) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
        mFiles = files;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file contents included, is held in memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeBody(out, mParams, mFiles);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a file read error is wrapped in one.
            throw new AuthFailureError("Can't read the file to upload", e);
        }
        return out.toByteArray();
    }

    /**
     * Writes the fields, then the files, each as one part.
     */
    static void writeBody(OutputStream out, Map<String, ?> params, Map<String, File> files)
            throws IOException {
        // Each part is "--", the boundary, CRLF, its headers, a blank line, its content and CRLF.
        // With B as the boundary, params {a=1} and no files give --B CRLF Content-Disposition:
        // form-data; name="a" CRLF CRLF 1 CRLF, then --B-- CRLF. A null value is written as
        // "null".
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        // Files follow all fields, each named by its map key with the file's own name as filename.
        // Each is copied in 8192-byte chunks, and its stream is closed in finally even if reading
        // fails.
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + file.getKey() + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                write(out, "\r\n");
            }
        }
        // The closing delimiter ends in two dashes and is written even when both maps are null or
        // empty.
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Headers, field names and values are all encoded as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return JsonUTF8Request.parseUtf8(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Called by Volley with the object that parseNetworkResponse produced.
        mListener.onResponse(response);
    }
}
