/*
 * Sends params as a multipart/form-data body with a fixed boundary. configureConnection sets
 * keep-alive and a Content-Type that carries the boundary. writeBody writes one part per param and
 * then the closing boundary line.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Set;

abstract class MultipartRequest extends DataRequest {
    protected final String boundary = "hZALWerucAWREUavje7whpt";
    protected final String lineEnd = "\r\n";
    protected final String twoHyphens = "--";

    public MultipartRequest(Context context, String baseUrl) throws IOException {
        super(context, baseUrl);
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;BOUNDARY=" + boundary);
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws UnsupportedEncodingException, IOException {
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Each part is --boundary, a Content-Disposition line naming the key, a blank line and the
        // value. writeBytes keeps only the low eight bits of each char.
        for (String key : (Set<String>) params.keySet()) {
            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
            request.writeBytes(lineEnd);
            // Every param value must be a String; any other type throws ClassCastException here.
            request.writeBytes((String)params.get(key) + lineEnd);
        }

        // The closing --boundary-- line ends the body; with no params it is the only line written.
        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
    }
}
