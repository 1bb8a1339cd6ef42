/*
 * Maps page-combining keywords to constants, from Normal through 25-in-1; UNKNOWN with an empty
 * string is the lookup default.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum DocumentNup {
    UNKNOWN(""),
    Normal("bdi:Normal"),
    /**
     * Java identifiers cannot begin with a digit, so the names carry an Nup prefix while the
     * keyword stays "bdi:2in1".
     */
    Nup2in1("bdi:2in1"),
    Nup4in1("bdi:4in1"),
    Nup9in1("bdi:9in1"),
    Nup16in1("bdi:16in1"),
    Nup25in1("bdi:25in1");

    private final String nameValue;
    DocumentNup(String nameValue) {
        this.nameValue = nameValue;
    }

    static DocumentNup nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public DocumentNup[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
