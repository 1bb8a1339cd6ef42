package com.obvovan.sdk.common.util;

import java.util.Collections;
import java.util.Set;

/**
 * Small helpers.
 */
public final class Tool {

    private Tool() {
    }

    /** The set, or an empty set for null. */
    public static <T> Set<T> emptyIfNull(Set<T> set) {
        // The empty set returned for null is immutable, so callers must not add to it.
        return set == null ? Collections.<T>emptySet() : set;
    }

    /**
     * Maps a value of 0..max onto a sub-range: offset + value * range / max. Used to turn the
     * progress of one step into the progress of the whole job.
     */
    public static class ValueCoordinator {
        private final int max;
        private final int offset;
        private final int range;

        public ValueCoordinator(int max, int offset, int range) {
            this.max = max;
            this.offset = offset;
            this.range = range;
        }

        public int coordinateValueInRange(int value) {
            // A max of zero returns the offset instead of dividing by zero.
            if (max == 0) return offset;
            // Integer arithmetic, multiplying first: value 50, range 40, max 100 and offset 10
            // give 30.
            return offset + value * range / max;
        }
    }
}
