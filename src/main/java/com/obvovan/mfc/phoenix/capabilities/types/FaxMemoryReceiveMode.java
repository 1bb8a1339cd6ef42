/*
 * Maps fax memory-receive keywords with the bf: prefix to constants, and flags each constant as a
 * storage mode or not; UNKNOWN has an empty string and is the lookup default.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum FaxMemoryReceiveMode {
    UNKNOWN("",false),
    Storage("bf:Storage", true),
    StoragePrint("bf:StoragePrint", true),
    Print("bf:Print", false),
    Cache("bf:Cache", false),
    CachePrint("bf:CachePrint", false)
    ;

    private String nameValue;
    /**
     * True only for Storage and StoragePrint; Print, the two Cache modes and UNKNOWN are false.
     */
    boolean trueIfStorageMode;

    FaxMemoryReceiveMode(String nameValue, boolean trueIfStorageMode) {
        this.nameValue = nameValue;
        this.trueIfStorageMode = trueIfStorageMode;
    }

    public static FaxMemoryReceiveMode nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    /**
     * Package-private reader of that flag.
     */
    boolean isStorageMode() {
        return trueIfStorageMode;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public FaxMemoryReceiveMode[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }


}
