/*
 * Static guards that stop at the first broken rule: a null reference raises NullPointerException,
 * and a false state flag raises IllegalStateException.
 */
package com.obvovan.mfc.brprint.v2.annotations;

/**
 * Argument and state checks that throw the standard unchecked exceptions.
 */
public final class Preconditions {

    /**
     * Private, so the class is only a holder of static methods.
     */
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
