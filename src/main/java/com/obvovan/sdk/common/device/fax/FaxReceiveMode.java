package com.obvovan.sdk.common.device.fax;

/**
 * How a device handles received faxes. The numbers are the device's codes.
 */
public enum FaxReceiveMode {
    Print(1),
    Storage(2),
    StoragePrint(3),
    Cache(4),
    CachePrint(5);

    private final int value;

    FaxReceiveMode(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    /** The mode with the given code, or null for an unknown or null code. */
    public static FaxReceiveMode fromValue(Integer value) {
        if (value == null) return null;
        for (FaxReceiveMode m : values()) {
            // Unboxing is safe because null is handled above. Codes outside 1 to 5 give null.
            if (m.value == value) return m;
        }
        return null;
    }
}
