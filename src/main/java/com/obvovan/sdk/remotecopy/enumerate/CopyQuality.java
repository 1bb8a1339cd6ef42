package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Quality of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyQuality {
    UnKnown("UnKnown"),
    Normal("Normal"),
    Best("Best");

    public final String name;

    CopyQuality(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyQuality fromName(String name) {
        // "UnKnown" itself also matches and returns UnKnown, so the capability setters drop it
        // like any unmatched name.
        for (CopyQuality value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
