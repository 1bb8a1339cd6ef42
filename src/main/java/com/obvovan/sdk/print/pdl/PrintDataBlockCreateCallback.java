package com.obvovan.sdk.print.pdl;

import java.io.IOException;

/**
 * Internal API.
 * Receives the blocks of a job in the order they are to be sent.
 */
public interface PrintDataBlockCreateCallback {
    /**
     * An IOException thrown here reaches the code that is creating the blocks.
     */
    void OnDataBlockCreated(PrintDataBlock block) throws IOException;

    /**
     * Unlike OnDataBlockCreated, this cannot throw a checked exception.
     */
    void OnCancelBlockCreated(PrintDataBlockCancel block);
}
