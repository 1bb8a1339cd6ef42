package com.obvovan.ptouch.sdk;

/**
 * Units of custom paper sizes.
 */
public enum Unit {
    Inch(0),
    Mm(1);

    /**
     * Set explicitly, so reordering the constants does not change it.
     */
    final int id;

    Unit(int id) {
        this.id = id;
    }
}
