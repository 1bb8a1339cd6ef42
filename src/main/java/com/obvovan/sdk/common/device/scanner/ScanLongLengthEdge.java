package com.obvovan.sdk.common.device.scanner;

/**
 * The type of scan long edge size specification.
 */
public enum ScanLongLengthEdge {

    /**
     * not support
     */
    NoSupport(0, 0),

    /**
     * 863 mm
     */
    Support863mm(1, 863) ;

    /**
     * Numeric code used only for lookup by fromValue; it is distinct from length, which holds
     * millimetres (0 when unsupported).
     */
    private int value;

    public final int length;


    ScanLongLengthEdge(int v, int length) {
        this.value = v;
        this.length = length;
    }

    /**
     * Obtains the corresponding ScanLongLengthEdge instance for a numeric value.
     *
     * @param value the numeric value
     * @return the corresponding ScanLongLengthEdge instance
     */
    public static ScanLongLengthEdge fromValue(int value) {
        // Linear scan over all constants; unknown codes fall back to NoSupport rather than null,
        // so callers never need a null check here.
        ScanLongLengthEdge[] items = ScanLongLengthEdge.values() ;
        for(ScanLongLengthEdge s : items) {
            if (s.value == value) return s ;
        }
        return ScanLongLengthEdge.NoSupport ;
    }
}
