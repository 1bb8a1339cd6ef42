/*
 * Classifies a constraint marker string, keeping an absent marker (UNKNOWN) apart from a present
 * but unmatched one (OTHER); both carry an empty string, so toString cannot tell them apart.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum Constrained {

    UNKNOWN(""),
    OTHER(""),
    Forbidden("bdi:Forbidden"),
    SecureFunctionLock("bdi:SecureFunctionLock"),
    ActiveDirectory("bdi:ActiveDirectory");

    private final String nameValue;
    Constrained(String nameValue) {
        this.nameValue = nameValue;
    }

    public static Constrained nameValueOf(String s) {
        // Null or empty input means no marker.
        if (s==null || s.isEmpty()) {
            return UNKNOWN;
        }
        Constrained[] values = values();
        Constrained unknownTheMarker = UNKNOWN;
        Constrained c = EnumLookup.valueOfOrDefault(values, s, unknownTheMarker);
        // A non-empty string that the lookup leaves at the UNKNOWN default becomes OTHER.
        if (unknownTheMarker.equals(c) && !s.isEmpty()) {
            return OTHER;
        }
        return c;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public Constrained[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }
}
