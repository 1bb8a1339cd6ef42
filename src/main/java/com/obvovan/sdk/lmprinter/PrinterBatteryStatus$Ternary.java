package com.obvovan.sdk.lmprinter;

/**
 * Used for the PrinterBatteryStatus properties
 */
public enum PrinterBatteryStatus$Ternary {
    /**
     * A third state, so that a property that could not be read is not reported as No.
     */
    Yes,
    No,
    Unknown;
}
