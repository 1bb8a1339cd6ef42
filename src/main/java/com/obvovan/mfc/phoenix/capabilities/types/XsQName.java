/*
 * Maps psk: quality keywords (Default, High, Normal, Draft) to constants, with UNKNOWN and its
 * empty string as the lookup default; toString returns the keyword.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum XsQName {
    UNKNOWN(""),
    Default("psk:Default"),
    High("psk:High"),
    Normal("psk:Normal"),
    Draft("psk:Draft");

    private final String nameValue;
    XsQName(String nameValue) {
        this.nameValue = nameValue;
    }

    public static XsQName nameValueOf(String s) {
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
     * Works on a fresh values() array and this constant.
     */
    public XsQName[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
