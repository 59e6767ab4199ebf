/*
 * Gives FileDownloader its output stream: a FileOutputStream on the file passed at construction.
 * The stream is opened lazily on the first createOutputStream call, and later calls return the
 * same stream.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileStreamProvider extends FileDownloader {
    private FileOutputStream outputStream;
    private File file;

    public FileStreamProvider(Context context, String uri, File file) {
        super(context, uri);
        this.file = file;
    }

    @Override
    protected OutputStream createOutputStream() throws FileNotFoundException {
        // Opening only once means repeated calls share one stream instead of reopening and
        // truncating the file each time.
        if (outputStream == null) {
            outputStream = new FileOutputStream(file);
        }
        return outputStream;
    }
}
