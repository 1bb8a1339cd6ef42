/*
 * Maps the psk: collation keywords to Collated and Uncollated, with UNKNOWN and its empty string
 * as the lookup default; toString returns the keyword itself, e.g. "psk:Collated".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum DocumentCollate {
    UNKNOWN(""),
    Collated("psk:Collated"),
    Uncollated("psk:Uncollated");

    private final String nameValue;
    DocumentCollate(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Package-private, so code outside this package cannot call it.
     */
    static DocumentCollate nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public DocumentCollate[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }
}
