package com.obvovan.sdk.print.pdl;

/**
 * Internal API.
 * The commands that start or end a job.
 */
public class PrintDataBlockJob extends PrintDataBlockBytes {
    /** Whether the block must be sent even when the job was cancelled. */
    public final boolean always;

    public PrintDataBlockJob(byte[] data, boolean always) {
        super(data);
        // The flag is fixed when the block is built and cannot be changed afterwards.
        this.always = always;
    }
}
