/*
 * Sends a file as one multipart part while reporting its progress in whole percent. writeTo wraps
 * the target stream in a filter whose write methods forward the bytes and then count them. The
 * listener hears only when the percent changes.
 */
package com.obvovan.sdk.evlatra;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file part of a multipart upload that reports how much of the file has been sent, in percent.
 */
public class CountingFileBody extends FileBody {
    private final UploadListener listener;

    public CountingFileBody(File file, UploadListener listener) {
        super(file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // An empty file has length 0, and the 1 keeps count from dividing by zero.
        final long total = Math.max(1, getContentLength());
        super.writeTo(new FilterOutputStream(out) {
            private long sent = 0;
            private int lastPercent = -1;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // This writes straight to the wrapped stream. FilterOutputStream's array write
                // would call write(int) for each byte, so every byte would be counted twice.
                out.write(b, off, len);
                count(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count(1);
            }

            private void count(int n) {
                sent += n;
                // For example, with total 200 and sent 150, the result is 150*100/200 = 75. The
                // long arithmetic keeps large files from overflowing int.
                int percent = (int) (sent * 100 / total);
                // lastPercent starts at -1, so the first chunk is reported even at 0%.
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onChange(percent);
                }
            }
        });
    }
}
