/*
 * Pairs five density levels with bdi: strings and keeps UNKNOWN, whose string is empty, as the
 * default passed to every lookup.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum Density {

    UNKNOWN(""),
    Highest("bdi:Highest"),
    Higher("bdi:Higher"),
    Normal("bdi:Normal"),
    Lower("bdi:Lower"),
    Lowest("bdi:Lowest");

    private final String nameValue;
    Density(String nameValue) {
        this.nameValue = nameValue;
    }

    public static Density nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    /**
     * Passes a fresh copy of all constants and this one to EnumLookup.removeValue.
     */
    public Density[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }
}
