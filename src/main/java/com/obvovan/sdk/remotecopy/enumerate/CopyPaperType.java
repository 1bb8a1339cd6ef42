package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Paper types of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyPaperType {
    UnKnown("UnKnown"),
    Plain("Plain"),
    Inkjet("Inkjet"),
    BP71("BP71"),
    Other("Other");

    public final String name;

    CopyPaperType(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyPaperType fromName(String name) {
        // Other is a real value and the setters keep it. Only UnKnown marks a name that matched
        // nothing.
        for (CopyPaperType value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
