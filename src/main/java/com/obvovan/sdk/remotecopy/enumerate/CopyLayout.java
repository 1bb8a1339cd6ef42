package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Page layouts of a copy. Each constant carries the name the device uses for it.
 */
public enum CopyLayout {
    UnKnown("UnKnown"),
    Normal("Normal"),
    /**
     * Constant names differ from the device names. Nup_2in1 is "2in1" and Poster1to2x2 is
     * "poster1to2x2", and fromName accepts only the device names.
     */
    Nup_2in1("2in1"),
    Nup_2in1ID("2in1ID"),
    Nup_2in1ID_LR("2in1ID-LR"),
    Nup_4in1("4in1"),
    Nup_9in1("9in1"),
    Nup_16in1("16in1"),
    Nup_25in1("25in1"),
    Nup_1to2x1("1to2x1"),
    Poster1to2x1("poster1to2x1"),
    Poster1to2x2("poster1to2x2"),
    Poster1to3x3("poster1to3x3");

    public final String name;

    CopyLayout(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyLayout fromName(String name) {
        for (CopyLayout value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
