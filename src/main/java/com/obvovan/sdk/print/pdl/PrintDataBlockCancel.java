package com.obvovan.sdk.print.pdl;

/**
 * Internal API.
 * The commands that cancel a job that was partly sent.
 */
public class PrintDataBlockCancel extends PrintDataBlockBytes {
    /** Whether the block must be sent even when the job was cancelled. */
    public final boolean always;

    /**
     * The data array is copied; null gives a block of no bytes.
     */
    public PrintDataBlockCancel(byte[] data, boolean always) {
        super(data);
        this.always = always;
    }
}
