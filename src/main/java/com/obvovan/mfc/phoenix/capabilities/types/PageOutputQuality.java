/*
 * Maps output-quality keywords to Auto, Text and Photo with UNKNOWN as the lookup default; Photo
 * prints as "psk:Photographic", not as its constant name.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum PageOutputQuality {

    UNKNOWN(""),
    Auto("psk:Automatic"),
    Text("psk:Text"),
    Photo("psk:Photographic");

    private final String nameValue;
    PageOutputQuality(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Package-private, so only this package can look values up by string.
     */
    static PageOutputQuality nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }


    public PageOutputQuality[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }


}
