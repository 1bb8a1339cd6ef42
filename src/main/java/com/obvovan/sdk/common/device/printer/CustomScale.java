/*
 * Holds one scale factor per axis and the alignment of the scaled image on the page; every field
 * is public and can be changed after construction.
 */
package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;

import java.io.Serializable;

/**
 * A fixed scale for each axis and where the scaled image is placed on the page.
 */
public class CustomScale implements Serializable {
    private static final long serialVersionUID = 1L;

    public double scaleX;
    public double scaleY;
    public HorizontalAlignment horizontalAlignment;
    public VerticalAlignment verticalAlignment;

    public CustomScale(double scaleX, double scaleY) {
        // The two-argument form pins the scaled image to the top-left corner.
        this(scaleX, scaleY, HorizontalAlignment.LEFT, VerticalAlignment.TOP);
    }

    /**
     * Stores all four values as given.
     */
    public CustomScale(double scaleX, double scaleY, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }
}
