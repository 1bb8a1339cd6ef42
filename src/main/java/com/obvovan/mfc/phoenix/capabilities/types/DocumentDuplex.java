/*
 * Maps the psk: duplex keywords to one-sided printing and to two-sided printing on either binding
 * edge, with UNKNOWN as the lookup default; TwoSidedLongEdge prints as "psk:TwoSidedLongEdge".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum DocumentDuplex {
    UNKNOWN(""),
    OneSided("psk:OneSided"),
    TwoSidedLongEdge("psk:TwoSidedLongEdge"),
    TwoSidedShortEdge("psk:TwoSidedShortEdge");

    private final String nameValue;
    DocumentDuplex(String nameValue) {
        this.nameValue = nameValue;
    }

    public static DocumentDuplex nameValueOf(String s) {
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
     * values() builds a new array on each call, so EnumLookup.removeValue gets its own copy.
     */
    public DocumentDuplex[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }
}
