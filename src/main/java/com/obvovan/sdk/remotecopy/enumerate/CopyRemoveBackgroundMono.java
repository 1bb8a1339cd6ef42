package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Background removal for mono copies. Each constant carries the name the device uses for it.
 */
public enum CopyRemoveBackgroundMono {
    UnKnown("UnKnown"),
    Off("Off"),
    /**
     * Auto exists only for mono removal, so the same name means nothing to the colour enum.
     */
    Auto("Auto"),
    Low("Low"),
    Medium("Medium"),
    High("High");

    public final String name;

    CopyRemoveBackgroundMono(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyRemoveBackgroundMono fromName(String name) {
        for (CopyRemoveBackgroundMono value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
