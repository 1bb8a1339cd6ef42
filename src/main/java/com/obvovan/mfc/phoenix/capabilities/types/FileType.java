/*
 * Maps file-format keywords to constants; UNKNOWN, with an empty string, is the lookup default and
 * is distinct from Undefined, whose keyword is "bdi:Unknown".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum FileType {

    UNKNOWN(""),
    Undefined("bdi:Unknown"),
    TIFF("bdi:TIFF"),
    JPEG("bdi:JPEG"),
    PDF("bdi:PDF"),
    XPS("bdi:XPS");

    private final String nameValue;
    FileType(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Package-private, reachable only from this package.
     */
    static FileType nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public FileType[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }


}
