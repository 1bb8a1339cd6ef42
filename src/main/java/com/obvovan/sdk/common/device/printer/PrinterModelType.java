package com.obvovan.sdk.common.device.printer;

/**
 * The print engine of a device. The numbers are the codes the device reports.
 */
public enum PrinterModelType {
    UNKNOWN(0),
    PRINT_INKJET(1),
    PRINT_LASER(2),
    PRINT_LED(3),
    PRINT_MOBILE(4),
    PRINT_MOBILE_PJ(5),
    PRINT_MOBILE_QL(6),
    THERMAL_SENSITIVE(7);

    private final int value;

    PrinterModelType(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    /** The type with the given code; UNKNOWN for an unknown or null code. */
    public static PrinterModelType fromValue(Integer value) {
        if (value != null) {
            for (PrinterModelType t : values()) {
                // Codes outside 0 to 7 are not an error; they give UNKNOWN, the same as code 0.
                if (t.value == value) return t;
            }
        }
        return UNKNOWN;
    }
}
