package com.obvovan.sdk.common.device.printer;

import java.io.Serializable;

/**
 * How far the image is moved on the page, in inches.
 */
public class PageOffset implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are in inches, the same unit as MediaSize widths and heights.
     */
    public double horizontal;
    public double vertical;

    public PageOffset(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
