package com.obvovan.sdk.remotecopy.enumerate;

/**
 * Background removal for colour copies. Each constant carries the name the device uses for it.
 */
public enum CopyRemoveBackgroundColor {
    UnKnown("UnKnown"),
    Off("Off"),
    Low("Low"),
    Normal("Normal"),
    High("High");

    public final String name;

    CopyRemoveBackgroundColor(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the device's name; anything else gives UnKnown.
     */
    public static CopyRemoveBackgroundColor fromName(String name) {
        // There is no Auto level for colour removal, unlike the mono enum, so "Auto" here gives
        // UnKnown.
        for (CopyRemoveBackgroundColor value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return UnKnown;
    }
}
