/*
 * Holds a mutable dots-per-inch pair compared by value, so equal pairs match in lists and maps of
 * the capabilities.
 */
package com.obvovan.sdk.common.device;

import java.io.Serializable;

/**
 * A resolution in dots per inch, horizontal by vertical.
 */
public class Resolution implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Resolution)) return false;
        Resolution other = (Resolution) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Weights width by 31, so 600x300 gives 18900 and 300x600 gives 9900; equal pairs always
        // hash alike.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
