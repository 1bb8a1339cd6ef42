package com.obvovan.sdk.remotecopy.capability;


/**
 * A range of allowed numbers, both ends included.
 */
public class CopyValueRange {
    public int minValue;
    public int maxValue;

    /** Whether the value lies in the range, both ends included. */
    public boolean isInRange(int value) {
        // Both ends default to 0, so only 0 fits until the range is set. When min is greater than
        // max, nothing fits.
        return minValue <= value && value <= maxValue;
    }
}
