/*
 * A data block whose whole content is one byte array. The array is sent as the header stream, and
 * nextStream returns null, so writeTo stops after it.
 */
package com.obvovan.sdk.print.pdl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Internal API.
 * A block made of one fixed byte sequence.
 */
abstract class PrintDataBlockBytes extends PrintDataBlock {
    private final byte[] data;

    PrintDataBlockBytes(byte[] data) {
        // A null array becomes empty and any other is cloned, so later changes to the caller's
        // array do not change what is sent.
        this.data = data == null ? new byte[0] : data.clone();
    }

    @Override
    public int length() {
        return data.length;
    }

    @Override
    protected InputStream openHeader() {
        return new ByteArrayInputStream(data);
    }

    @Override
    protected InputStream nextStream() {
        return null;
    }
}
