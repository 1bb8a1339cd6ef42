package com.obvovan.sdk.common.device;

/**
 * One- or two-sided output, and the edge the sheet turns on.
 */
public enum Duplex {
    Simplex,
    /**
     * Long-edge flipping suits portrait pages read like a book.
     */
    FlipOnLongEdge,
    FlipOnShortEdge
}
