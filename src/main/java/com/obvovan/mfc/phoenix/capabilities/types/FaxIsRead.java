/*
 * Maps fax read-status strings with the bf: prefix to constants; unlike most sibling enums,
 * UNKNOWN has a real string, "bf:unknown", so its toString is not empty.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum FaxIsRead {
    UNKNOWN("bf:unknown"),
    Read("bf:read"),
    Unread("bf:unread");

    private final String nameValue;

    FaxIsRead(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * UNKNOWN is the default handed to the lookup.
     */
    public static FaxIsRead nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public FaxIsRead[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
