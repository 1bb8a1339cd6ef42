package com.obvovan.ptouch.sdk;

/**
 * A printer found by a Bluetooth Low Energy scan, known by its local name.
 */
public class BLEPrinter {
    public final String localName;

    /**
     * The name is kept as given; null is not rejected.
     */
    public BLEPrinter(String localName) {
        this.localName = localName;
    }
}
