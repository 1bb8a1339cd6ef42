/*
 * Maps each standard scan resolution, 100 to 600 dpi, to its dpi pair. Unlike the print list, it
 * has no 1200 dpi entry.
 */
package com.obvovan.sdk.common.device.scanner;

import com.obvovan.sdk.common.device.Resolution;

/**
 * Standard scan resolutions.
 */
public enum ScanResolution {
    DPI_100x100(100, 100),
    DPI_150x150(150, 150),
    DPI_200x200(200, 200),
    DPI_300x300(300, 300),
    DPI_600x600(600, 600);

    private final int width;
    private final int height;

    ScanResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A new resolution object with these values. */
    public Resolution getResolution() {
        // A new object is built on each call.
        return new Resolution(width, height);
    }
}
