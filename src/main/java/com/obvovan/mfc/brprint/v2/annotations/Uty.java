package com.obvovan.mfc.brprint.v2.annotations;

/**
 * Small helpers that make an intent visible in the code.
 */
public final class Uty {

    private Uty() {
    }

    /** Marks a result that is dropped on purpose; the reason says why. */
    public static void ignoreResult(boolean result, String reason) {
    }

    /** Returns value, or fallback when value is null. */
    public static <T> T nonNull(T value, T fallback) {
        // fallback is returned unchecked, so the result is null when both arguments are null.
        return value != null ? value : fallback;
    }
}
