/*
 * A Volley request whose body is built by hand. Subclasses override getParams for text fields and
 * getByteData for files. getBody writes each field as its own part between boundary lines and
 * closes with the final boundary, and getBodyContentType sends the same boundary in the header.
 * Cache headers are parsed from the response before it is handed on.
 */
package com.raltenex.rouge.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends multipart/form-data: the text fields of getParams(), then the files of getByteData().
 * The raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * One boundary for each request object, taken from the clock at construction; the header and
     * the body must carry this same value, or the server cannot split the parts.
     */
    private final String boundary = "rouge-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returns null unless overridden, and then only the text fields are sent.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // For key "title" and value "x", the part is the boundary line, a
                // Content-Disposition header with name="title", an empty line, "x", then CRLF.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> part : data.entrySet()) {
                DataPart dataPart = part.getValue();
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + dataPart.fileName + "\"\r\n"
                        + "Content-Type: " + URLConnection.guessContentTypeFromName(dataPart.fileName) + "\r\n\r\n");
                // The file bytes are copied raw, with no text encoding, and CRLF ends the part.
                body.write(dataPart.content, 0, dataPart.content.length);
                write(body, "\r\n");
            }
        }
        // The two extra dashes on the closing boundary tell the server that no more parts follow.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * A file part: its name and its bytes.
     */
    public static class DataPart {
        String fileName;
        byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
