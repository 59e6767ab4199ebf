/*
 * Posts a multipart license check to the "licenseCheck" path and turns the "data" payload into a
 * LicenseResult. Each request is signed: configureConnection adds x-sbol-clientId and x-sbol-date
 * headers, then sends an HMAC-SHA1 as the authorization header. The HMAC covers the method,
 * content type, sorted x-sbol- headers and the URL with sorted allowed params, keyed by the
 * package name. A response is accepted only if verifySignature recomputes the HMAC over the
 * response headers, URL and body and it matches the response's authorization header.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseCheckRequest extends MultipartRequest {
    /**
     * Only these keys go into the signed query string; token is sent in the body but is not part
     * of the signature.
     */
    private static final List allowedParams = new ArrayList();

    static {
        allowedParams.add("appId");
        allowedParams.add("clientId");
        allowedParams.add("platformId");
        allowedParams.add("sdkVersion");
    }

    /**
     * The appId param takes the clientId argument and the clientId param takes clientKey. The
     * clientId param is the one configureConnection sends as x-sbol-clientId.
     */
    public LicenseCheckRequest(Context context, String baseUrl, String clientKey, String clientId, String platformId, String sdkVersion, String token) throws IOException {
        super(context, baseUrl);

        params.put("appId", clientId);
        params.put("clientId", clientKey);
        params.put("platformId", platformId);
        params.put("sdkVersion", sdkVersion);
        params.put("token", token);
    }

    /**
     * Both text and secret are turned into bytes with the platform default charset.
     */
    public static String sign(String text, String secret) {
        return hmacSha1Base64(text.getBytes(), secret.getBytes());
    }

    /**
     * An empty list gives null and a single element is returned unchanged; [a, b, c] with ","
     * gives "a,b,c".
     */
    private static String join(List list, String delimiter) {
        int size = list.size();
        String out;

        if (0 == size) {
            out = null;
        } else if (1 == size) {
            out = (String)list.get(0);
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append((String)list.get(0));

            for (int i = 1; i < size; ++i) {
                builder.append(delimiter);
                builder.append((String)list.get(i));
            }

            out = builder.toString();
        }

        return out;
    }

    /**
     * Returns the Base64 digest with no line breaks, or null if the MAC cannot be created or
     * initialised, because every exception is swallowed.
     */
    public static String hmacSha1Base64(byte[] data, byte[] key) {
        String result = null;

        try {
            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(new SecretKeySpec(key, "HmacSHA1"));

            result = Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }

    /**
     * Builds the string to sign from the method, the content type, the sorted lower-cased x-sbol-
     * headers one per line, and the URL with a sorted query of allowed params.
     */
    private String computeSignature(HttpURLConnection conn) {
        List headers = new ArrayList();
        Map reqProperties = conn.getRequestProperties();
        String contentType = null;

        for (String key : (Set<String>) reqProperties.keySet()) {
            String lKey = key.toLowerCase(Locale.US);

            // Content-Type is matched regardless of case, but x-sbol- headers are matched with a
            // case-sensitive startsWith on the original key.
            if ("content-type".equalsIgnoreCase(key)) {
                contentType = (String) ((List) reqProperties.get(key)).get(0);
            }

            if (key.startsWith("x-sbol-")) {
                headers.add(lKey + ":" + join((List<String>) reqProperties.get(key), ","));
            }
        }

        String headersString = null;

        // With no x-sbol- headers, headersString stays null and string concatenation puts the text
        // "null" into the message.
        if (headers.size() > 0) {
            Collections.sort(headers);
            headersString = join(headers, "\n");
            headersString += "\n";
        }

        headers.clear();
        for (String key : (Set<String>) params.keySet()) {
            if (allowedParams.contains(key)) {
                // An empty value contributes only the key, so appId "" gives appId while clientId
                // "42" gives clientId=42. Sorting makes the result independent of HashMap order.
                if ("".equals(params.get(key)))
                    headers.add(key);
                else
                    headers.add(key + "=" + (String) params.get(key));
            }
        }

        String urlStr = (String) (conn.getURL().toString());

        if (headers.size() > 0) {
            Collections.sort(headers);
            String tempQueryString = join(headers, "&");
            urlStr += "?" + tempQueryString;
        }

        // For example: POST, the multipart content type, the x-sbol-clientid and x-sbol-date
        // lines, then the base URL plus licenseCheck?appId=A&clientId=K&platformId=P&sdkVersion=V.
        String msg = conn.getRequestMethod() + "\n" +
                contentType + "\n" +
                headersString +
                urlStr;
        // The HMAC key is the app's package name, the same key that verifySignature uses for the
        // response.
        String key = this.context.getPackageName();

        return sign(msg, key);
    }

    @Override
    Object process(Object t) throws JSONException {
        return parseLicense((JSONObject) t);
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        super.configureConnection(conn);

        // The timestamp includes milliseconds and a numeric zone offset, formatted in the device's
        // default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        String dateTime = dateFormatter.format(new Date(System.currentTimeMillis()));

        conn.setRequestProperty("x-sbol-clientId", (String)params.get("clientId"));
        conn.setRequestProperty("x-sbol-date", dateTime);
        // Must come last: computeSignature reads the request properties set above and by
        // MultipartRequest, including Content-Type and both x-sbol- headers, so a header added
        // afterwards would not be signed.
        conn.setRequestProperty("authorization", computeSignature(conn));
    }

    @Override
    protected boolean verifySignature(HttpURLConnection conn, OutputStream os) {
        // Mirrors computeSignature for the response, with four differences. The content type
        // appears as content-type:value. Headers are matched regardless of case. The authorization
        // header supplies the expected signature. The body text takes the place of the query
        // string.
        List headers = new ArrayList();
        Map respProperties = conn.getHeaderFields();
        String contentType = null;
        String signature = null;

        for (String key : (Set<String>) respProperties.keySet()) {
            // getHeaderFields lists the HTTP status line under a null key, which is skipped here.
            if (key != null) {
                String lKey = key.toLowerCase(Locale.US);

                if ("content-type".equals(lKey)) {
                    contentType = lKey + ":" + (String) ((List) respProperties.get(key)).get(0);
                } else if ("authorization".equals(lKey)) {
                    signature = (String) ((List) respProperties.get(key)).get(0);
                } else if (lKey.startsWith("x-sbol-")) {
                    headers.add(lKey + ":" + join((List<String>) respProperties.get(key), ","));
                }
            }
        }

        String headersString = null;

        if (headers.size() > 0) {
            Collections.sort(headers);
            headersString = join(headers, "\n");
            headersString += "\n";
        }

        // os.toString yields the buffered body because JsonRequest supplies a
        // ByteArrayOutputStream. The URL and method come from the connection that received the
        // response, which after a redirect is the GET connection.
        String urlStr = (String) (conn.getURL().toString()) + "?" + os.toString();
        String msg = conn.getRequestMethod() + "\n" +
                contentType + "\n" +
                headersString +
                urlStr;
        String key = this.context.getPackageName();

        String mySign = sign(msg, key);

        // A missing authorization header or an HMAC failure both give false, which execute turns
        // into SignatureException.
        return null != mySign && mySign.equals(signature);
    }

    @Override
    protected String getPath() {
        return "licenseCheck";
    }

    LicenseResult parseLicense(JSONObject data) throws JSONException {
        return new LicenseResult(data);
    }

    public static class LicenseResult {
        private boolean valid;
        private String comment;
        private int duration;

        /**
         * All three fields are required; a missing isLicenseValid, comment or duration throws
         * JSONException out of execute.
         */
        LicenseResult(JSONObject data) throws JSONException {
            valid = data.getBoolean("isLicenseValid");
            comment = data.getString("comment");
            duration = data.getInt("duration");
        }

        public boolean isValid() {
            return valid;
        }

        public int getDuration() {
            return duration;
        }
    }
}
