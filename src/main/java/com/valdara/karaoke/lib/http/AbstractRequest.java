package com.valdara.karaoke.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implementation of an HTTP request to an external resource
 */
abstract class AbstractRequest {
    public enum RequestState {
        SENDING, RECEIVING
    }

    private boolean cancelled;
    protected Context context;
    private String baseUrl;
    protected Map params;
    protected byte[] buffer;

    /**
     * Default constructor
     * @param context current {@link Context}.
     * @param baseUrl URL (including host name) to which to send the request.
     */
    public AbstractRequest(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.params = new HashMap();
        this.cancelled = false;
        this.buffer = new byte[1024];
    }

    /**
     * Executes the request and returns the parsed response.
     * @throws RequestException if there is no internet connection.
     * @throws MalformedURLException if the URL is invalid.
     * @throws IOException if anything goes wrong while streaming the response.
     * @throws JSONException if the response has an invalid JSON structure.
     * @throws CodedRequestException if the API server returned an error.
     * @throws InterruptedException if the request has been cancelled.
     * @throws SignatureException if the response body cannot be verified.
     */
    public Object execute() throws RequestException, MalformedURLException, IOException, JSONException, CodedRequestException, InterruptedException, SignatureException {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        if (netInfo == null || !netInfo.isConnected())
            throw new RequestException();

        onStateChanged(RequestState.SENDING);

        URL url = new URL(baseUrl + getPath());
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
            conn.setInstanceFollowRedirects(true);

            configureConnection(conn);

            writeBody(conn);

            // redirects are followed manually with a GET request
            int redirect = conn.getResponseCode();

            if (redirect == HttpURLConnection.HTTP_MOVED_TEMP || redirect == HttpURLConnection.HTTP_MOVED_PERM || redirect == HttpURLConnection.HTTP_SEE_OTHER || redirect == 307) {

                url = new URL(conn.getHeaderField("Location"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
            }


            int len = 0;
            int contentLength = conn.getContentLength();
            int readBytes = 0;
            is = conn.getInputStream();
            os = createOutputStream();

            onStateChanged(RequestState.RECEIVING);

            while ((len = is.read(buffer)) > 0) {
                boolean interrupted = Thread.interrupted();

                if (this.cancelled || interrupted) {
                    throw new InterruptedException();
                }

                readBytes += len;
                os.write(buffer, 0, len);

                // A response without a length (-1) reports no progress.
                if (0 < contentLength)
                    onProgress((int) (100L * readBytes / contentLength));
            }

            os.flush();

            if (!verifySignature(conn, os)) {
                throw new SignatureException();
            }

            final Object response = parseResponse(os);

            return response;
        } finally {
            if (is != null)
                is.close();
            if (conn != null)
                conn.disconnect();
            if (os != null)
                os.close();
        }
    }

    /**
     * After the response is received this method parses the response body.
     * @param os the OutputStream where the response data has been stored in.
     * @return The decoded JSON object including internal parameters like status code.
     * @throws JSONException if the response body is not a valid JSON string.
     * @throws CodedRequestException if the API server returns with an error.
     */
    protected abstract Object parseResponse(OutputStream os) throws JSONException, CodedRequestException;

    protected void onProgress(int progress) {}

    protected void onStateChanged(RequestState newState) {}

    protected void configureConnection(HttpURLConnection conn) {}

    /**
     * default implementation accepts every response.
     * @param conn the current HTTP URL connection.
     * @param os the OutputStream where the response data has been stored in.
     * @return true if verified, false otherwise.
     */
    protected boolean verifySignature(HttpURLConnection conn, OutputStream os) {
        return true;
    }

    /**
     * Creates the OutputStream that will be filled with the response data.
     * @return the OutputStream where the response will be stored.
     * @throws FileNotFoundException if the target file cannot be found.
     */
    protected abstract OutputStream createOutputStream() throws FileNotFoundException;

    /**
     * Writes the request body to the OutputStream if there is any data to do so.
     * @param conn the current {@link HttpURLConnection} object.
     * @throws UnsupportedEncodingException if no UTF-8 encoder can be constructed.
     * @throws IOException if any errors occur while writing the response body.
     */
    protected abstract void writeBody(HttpURLConnection conn) throws UnsupportedEncodingException, IOException;

    /**
     * Returns the path of the endpoint, appended to the base URL.
     * @return String the path of the endpoint
     */
    protected abstract String getPath();
}
