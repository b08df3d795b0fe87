/*
 * Builds a multipart/form-data request body for Volley in memory and passes the server's raw reply
 * to a listener. getBodyContentType and getBody read the same boundary, which is fixed when the
 * request is built, so the header and the body delimiters agree. getBody writes the text parts
 * from getParams first, then the file parts from getByteData, each through writePart, and ends
 * with the closing delimiter. On the reply side the NetworkResponse goes to the listener unparsed.
 */
package com.example.win.packtrackandroid.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a multipart/form-data body: each entry of getParams() as a text part and each entry of
 * getByteData() as a file part. The listener receives the server's whole NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per request from the clock in milliseconds. The Content-Type header and every
     * delimiter in getBody read this field, so it must stay the same after construction.
     */
    private final String boundary = "PacktrackBoundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /** File parts by field name; none unless a subclass gives them. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's Request.getParams returns null unless overridden, and the null check below
            // turns that into no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writePart(body, "name=\"" + entry.getKey() + "\"\r\n",
                            entry.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writePart(body, "name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\n"
                            + "Content-Type: " + part.type + "\r\n", part.content);
                }
            }
            // The closing delimiter carries two trailing dashes, which ends a multipart body. With
            // neither params nor data, the body is only this line.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String headers, byte[] content) throws IOException {
        // For key user and value WH01, this writes --B CRLF, then Content-Disposition: form-data;
        // name="user" CRLF, then a second CRLF, then WH01 CRLF. The headers string ends in CRLF
        // and this line adds another, which gives the blank line that separates headers from
        // content.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + headers + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // This CRLF ends the content, and the next delimiter follows straight after it.
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No parsing is done: the reply is passed on whole, with a cache entry built from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file part: its file name, its bytes and its content type. */
    public static class DataPart {
        /**
         * The fields are package-private, and getBody reads them directly.
         */
        final String fileName;
        final byte[] content;
        final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
