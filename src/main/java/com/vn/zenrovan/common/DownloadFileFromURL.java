/*
 * Streams the zip from the URL through ZipInputStream on AsyncTask's background thread, writing
 * each file entry under the target folder. The resulting path goes to the listener on the main
 * thread together with the type given at construction, so one listener can tell several downloads
 * apart.
 */
package com.vn.zenrovan.common;

import android.content.Context;
import android.os.AsyncTask;

import com.vn.zenrovan.common.callback.OnTaskCompleted;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a song data zip and unpacks it into workDir/folderName, then calls back with that
 * folder's path, or with "" when it failed.
 */
public class DownloadFileFromURL extends AsyncTask<Void, Void, String> {

    private final OnTaskCompleted listener;
    private final String url;
    private final int type;
    private final File folder;

    public DownloadFileFromURL(Context context, OnTaskCompleted listener, String url, int type,
                               File workDir, String folderName) {
        this.listener = listener;
        this.url = url;
        this.type = type;
        this.folder = new File(workDir, folderName);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ZipInputStream in = new ZipInputStream(new URL(url).openStream());
            try {
                byte[] buffer = new byte[8192];
                // Cancellation is checked before each entry, so a cancel takes effect only after
                // the current file has been written.
                for (ZipEntry entry; !isCancelled() && (entry = in.getNextEntry()) != null; ) {
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        // Directory entries need no work, since each file's parent folders are
                        // made before it is written.
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
            } finally {
                in.close();
            }
            if (isCancelled()) {
                // Thrown so that a cancelled download goes through the same cleanup. AsyncTask
                // then calls onCancelled instead of onPostExecute, so the listener hears nothing.
                throw new IOException("cancelled");
            }
            return folder.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Cleanup deletes the folder's direct entries and then the folder itself.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String path) {
        listener.onTaskCompleted(path, type);
    }
}
