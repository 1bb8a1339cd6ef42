/*
 * Pairs five contrast levels with their bdi: strings, plus UNKNOWN with an empty string as the
 * lookup default; toString returns the prefixed string, not the constant name.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum Contrast {
    UNKNOWN(""),
    Highest("bdi:Highest"),
    Higher("bdi:Higher"),
    Normal("bdi:Normal"),
    Lower("bdi:Lower"),
    Lowest("bdi:Lowest");

    private final String nameValue;
    Contrast(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Package-private, unlike the matching lookup in Density.
     */
    static Contrast nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }


    public Contrast[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
