/*
 * Downloads a URL with a GET request and streams the body into an OutputStream that a subclass
 * supplies, reporting progress as a fraction of Content-Length. download first requires a
 * connected network. Any status other than 200 fails with an IOException carrying the code. An
 * interrupted thread, detected between reads, aborts with InterruptedException.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileDownloader {
    private byte[] buffer;
    private boolean cancelled;
    private Context context;
    private String url;
    private String tag = "AbstractHttpGet";

    public FileDownloader(Context context, String url) {
        this.url = url;
        this.context = context;
        // 4 KB read buffer, reused for every read.
        this.buffer = new byte[4096];
    }

    protected void onProgress(double p) {}

    public void download() throws RequestException, IOException, InterruptedException {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        // With no active or connected network, RequestException is thrown before any connection is
        // opened.
        if (netInfo == null || !netInfo.isConnected())
            throw new RequestException();

        URL url = new URL(this.url);
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            final int statusCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == statusCode) {
                int len = 0;
                int contentLength = conn.getContentLength();
                int readBytes = 0;
                is = conn.getInputStream();
                final OutputStream os = createOutputStream();

                while ((len = is.read(buffer)) > 0) {
                    // Thread.interrupted clears the interrupt flag while checking it, so the
                    // thrown InterruptedException carries the signal on.
                    boolean interrupted = Thread.interrupted();

                    if (this.cancelled || interrupted) {
                        throw new InterruptedException();
                    }

                    readBytes += len;
                    os.write(buffer, 0, len);

                    // Progress is readBytes / contentLength: 2048 of 8192 bytes gives 0.25. A
                    // response without a length (-1) reports no progress.
                    if (0 < contentLength)
                        onProgress((double) readBytes / contentLength);
                }

                os.flush();
            } else {
                throw new IOException("Download failed with HTTP status " + statusCode);
            }
        } finally {
            // Only the input stream is closed here; close failures are printed rather than thrown.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    protected abstract OutputStream createOutputStream() throws FileNotFoundException;
}
