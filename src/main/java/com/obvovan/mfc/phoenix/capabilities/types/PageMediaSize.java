/*
 * Maps paper-size keywords with the psk: prefix to constants, with UNKNOWN and its empty string as
 * the lookup default; constant names are short forms of the keywords, so A4 prints as "psk:ISOA4"
 * and Ledger as "psk:NorthAmerica11x17".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum PageMediaSize {
    UNKNOWN(""),
    /**
     * Auto shares its keyword "psk:AutoSelect" with DocumentInputBin.Auto.
     */
    Auto("psk:AutoSelect"),
    BusinessCard("psk:BusinessCard"),
    A3("psk:ISOA3"),
    A4("psk:ISOA4"),
    A5("psk:ISOA5"),
    A6("psk:ISOA6"),
    B4("psk:JISB4"),
    B5("psk:JISB5"),
    B6("psk:JISB6"),
    Legal("psk:NorthAmericaLegal"),
    Letter("psk:NorthAmericaLetter"),
    Hagaki("psk:JapanHagakiPostcard"),
    Executive("psk:NorthAmericaExecutive"),
    Times4x6("psk:NorthAmerica4x6"),
    PhotoL("psk:JapanLPhoto"),
    Photo2L("psk:Japan2LPhoto"),
    Ledger("psk:NorthAmerica11x17");

    private final String nameValue;

    PageMediaSize(String nameValue) {
        this.nameValue = nameValue;
    }

    public static PageMediaSize nameValueOf(String nameValue) {
        return EnumLookup.valueOfOrDefault(PageMediaSize.values(), nameValue, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    /**
     * values() returns a new array on each call, so removeValue receives its own copy.
     */
    public PageMediaSize[] withoutValues() {
        return EnumLookup.removeValue(PageMediaSize.values(), this);
    }
}
