package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Ways a copy is enlarged or reduced. Each constant carries the name the device uses for it.
 */
public enum CopyEnlargeReduceType {
    UnKnown("UnKnown"),
    Ratio("Ratio"),
    FitToPage("FitToPage"),
    PaperSizeScale("PaperSizeScale");

    public final String name;

    CopyEnlargeReduceType(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyEnlargeReduceType fromName(String name) {
        // A null name gives UnKnown. Note that "FitToPage" must match exactly, with no spaces or
        // other casing.
        for (CopyEnlargeReduceType value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
