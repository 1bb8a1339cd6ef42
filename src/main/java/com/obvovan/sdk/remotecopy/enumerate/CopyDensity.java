package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Density of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyDensity {
    UnKnown("UnKnown"),
    Lowest("Lowest"),
    Lower("Lower"),
    Normal("Normal"),
    Higher("Higher"),
    Highest("Highest");

    public final String name;

    CopyDensity(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyDensity fromName(String name) {
        // Null or differently cased input, for example "normal", falls through to UnKnown.
        for (CopyDensity value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
