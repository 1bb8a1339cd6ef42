package com.obvovan.sdk.print.pdl;

/**
 * Internal API.
 * The commands sent between two copies of a job.
 */
public class PrintDataBlockCopySeparate extends PrintDataBlockBytes {
    /**
     * Null data gives an empty block; the array is copied.
     */
    public PrintDataBlockCopySeparate(byte[] data) {
        super(data);
    }
}
