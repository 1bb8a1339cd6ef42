package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Paper sizes of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyPaperSize {
    UnKnown("UnKnown"),
    /**
     * Constants carry a leading underscore, so fromName needs the device name: "Letter" finds
     * _letter, while "_letter" gives UnKnown.
     */
    _A4("A4"),
    _letter("Letter"),
    _A5("A5"),
    _4times6("4times6");

    public final String name;

    CopyPaperSize(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyPaperSize fromName(String name) {
        for (CopyPaperSize value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
