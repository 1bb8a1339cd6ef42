package com.obvovan.sdk.common.device.scanner;

/**
 * The type of paper source.
 */
public enum ScanPaperSource {
    /**
     * Code 0 lets the device choose the source; ADF and FB carry explicit codes 1 and 2.
     */
    AUTO(0),
    /**
     * ADF
     */
    ADF(1),
    /**
     * Flatbed
     */
    FB(2);

    private final int value;

    ScanPaperSource(int v) {
        this.value = v;
    }

    /**
     * Obtains the corresponding ScanPaperSource instance for a numeric value.
     *
     * @param value the numeric value
     * @return the corresponding ScanPaperSource instance
     */
    public static ScanPaperSource fromValue(int value) {
        // Matches by toValue(); any code other than 0, 1 or 2 yields null, so callers must handle
        // a missing source.
        ScanPaperSource[] items = ScanPaperSource.values() ;
        for(ScanPaperSource o : items) {
            if (o.toValue() == value) return o ;
        }
        return null ;
    }

    /**
     * Converts the ScanPaperSource instance to the corresponding numeric value.
     *
     * @return  the corresponding numeric value.
     */
    public int toValue() {
        return this.value ;
    }
}
