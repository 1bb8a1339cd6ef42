/*
 * Maps document-feeder keywords (automatic, ADF, FB) to constants with UNKNOWN as the lookup
 * default; toString returns the bdi: keyword, so Auto prints as "bdi:Automatic".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum DocumentLoader {
    UNKNOWN(""),
    Auto("bdi:Automatic"),
    ADF("bdi:ADF"),
    FB("bdi:FB");

    private final String nameValue;
    DocumentLoader(String nameValue) {
        this.nameValue = nameValue;
    }

    public static DocumentLoader nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public  boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    /**
     * Works on a fresh values() array together with this constant.
     */
    public DocumentLoader[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
