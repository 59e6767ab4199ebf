/*
 * Wraps the stream given to writeTo so that every byte the multipart body writes is counted. The
 * running total goes to the listener after each write, on the thread that writes the entity.
 */
package com.vn.zenrovan.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the bytes written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

    public static interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener listener;

    public CustomMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // The total is cumulative, not per write: writes of 4096 and then 100 bytes report
                // 4096 and then 4196.
                listener.transferred(transferred += len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(++transferred);
            }
        });
    }
}
