/*
 * Maps paper-source keywords to constants: Auto and Manual use psk: strings, the eight numbered
 * trays use bdi: ones, and UNKNOWN with an empty string is the lookup default.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum DocumentInputBin {
    UNKNOWN(""),
    /**
     * The constant name differs from its keyword here: Auto.toString() is "psk:AutoSelect".
     */
    Auto("psk:AutoSelect"),
    Manual("psk:Manual"),
    Tray1("bdi:Tray1"),
    Tray2("bdi:Tray2"),
    Tray3("bdi:Tray3"),
    Tray4("bdi:Tray4"),
    Tray5("bdi:Tray5"),
    Tray6("bdi:Tray6"),
    Tray7("bdi:Tray7"),
    Tray8("bdi:Tray8");

    private final String nameValue;
    DocumentInputBin(String nameValue) {
        this.nameValue = nameValue;
    }

    static DocumentInputBin nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public DocumentInputBin[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
