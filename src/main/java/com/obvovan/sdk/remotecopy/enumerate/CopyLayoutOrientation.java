package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Orientation of a copy layout. Each constant carries the name the device uses for it.
 */
public enum CopyLayoutOrientation {
    UnKnown("UnKnown"),
    Portrait("Portrait"),
    Landscape("Landscape");

    public final String name;

    CopyLayoutOrientation(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyLayoutOrientation fromName(String name) {
        // The comparison uses the name field, so "portrait" in lower case or null gives UnKnown.
        for (CopyLayoutOrientation value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
