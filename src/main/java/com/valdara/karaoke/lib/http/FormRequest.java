/*
 * Writes params as a URL-encoded form body: each name and value is encoded in UTF-8 and joined as
 * name=value pairs separated by &.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

abstract class FormRequest extends AbstractRequest {

    public FormRequest(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws UnsupportedEncodingException, IOException {
        // Pairs follow the key set's iteration order, which for the HashMap is unspecified; {a:
        // "1", b: "x y"} could yield a=1&b=x+y. With no params nothing is written and the output
        // stream is never opened.
        String postData = "";

        List<String> paramNames = new ArrayList<String>(params.keySet());
        int count = paramNames.size();

        if (count > 0) {
            String paramName = paramNames.get(0);
            // Every param value must be a String; any other type throws ClassCastException here.
            String paramValue = (String) params.get(paramName);

            postData += URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(paramValue, "UTF-8");

            for (int i = 1; i < count; i += 1) {
                paramName = paramNames.get(i);
                paramValue = (String) params.get(paramName);

                postData += "&" + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(paramValue, "UTF-8");
            }

            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
            os.write(postData);
            os.flush();
        }
    }
}
