package com.obvovan.sdk.common.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects short byte sequences, such as printer commands, into one array.
 */
public class ShortByteArray {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Appends the bytes. */
    public ShortByteArray put(byte[] bytes) {
        // Null is ignored, so optional commands can be passed without a check.
        if (bytes != null) {
            buffer.write(bytes, 0, bytes.length);
        }
        return this;
    }

    /** Everything appended so far. */
    public byte[] toArray() {
        // Returns a new array on each call, so later puts do not change it.
        return buffer.toByteArray();
    }
}
