package com.obvovan.sdk.common.device.scanner;

/**
 * The scanner model size
 */
public enum ScannerModelSize {
    
    /**
     * A4 model
     */
    A4(0),
    /**
     * B4 model
     */
    B4(1),
    /**
     * A3 model
     */
    A3(2);

    /**
     * Fixed numeric code used by toValue and fromValue; changing it alters the mapping in both
     * directions.
     */
    private final int value;

    ScannerModelSize(int v) {
        this.value = v;
    }

    /**
     * Obtains the corresponding ScannerModelSize instance for a numeric value.
     *
     * @param value the numeric value
     * @return the corresponding ScannerModelSize instance
     */
    public static ScannerModelSize fromValue(int value) {
        // Codes 0 to 2 map to A4, B4 and A3; any other value returns null instead of a default
        // size.
        ScannerModelSize[] items = ScannerModelSize.values() ;
        for(ScannerModelSize o : items) {
            if (o.toValue() == value) return o ;
        }
        return null ;
    }

    /**
     * Converts the ScannerModelSize instance to the corresponding numeric value.
     *
     * @return  the corresponding numeric value.
     */
    public int toValue() {
        return this.value ;
    }
}
