/*
 * Reads a whole class path resource into one string, decoded as UTF-8, and throws IOException when
 * the resource is absent.
 */
package com.obvovan.ptouch.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data files shipped with the printer SDK (class path resources).
 */
class ResourceLoader {

    String loadResourceAsString(String path) throws IOException {
        // A class loader lookup resolves the name from the class path root, without a leading
        // slash.
        InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("resource not found: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop runs to end of stream because a single read may return fewer bytes than the
            // resource holds.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding only after every byte is in keeps a multi-byte character split across two
            // reads whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
