/*
 * Copies the bytes of one file into another through a fixed buffer.
 */
package com.obvovan.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Copies the source file over the destination file. */
    public static void copyFile(File source, File destination) throws IOException {
        // The destination is created or truncated first; both streams close even when a read or
        // write throws.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int n;
            // Each pass writes only the n bytes just read; the loop ends once read reports the
            // end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
