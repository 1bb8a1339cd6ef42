package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Colour modes of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyColorMode {
    Unknown("Unknown"),
    Mono("Mono"),
    Color("Color");

    public final String name;

    CopyColorMode(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyColorMode fromName(String name) {
        for (CopyColorMode value : values()) {
            // A null name matches nothing and falls through to the fallback.
            if (value.name.equals(name)) {
                return value;
            }
        }
        // The fallback here is Unknown, unlike UnKnown in the other copy enums, and the capability
        // setters test both.
        return Unknown;
    }
}
