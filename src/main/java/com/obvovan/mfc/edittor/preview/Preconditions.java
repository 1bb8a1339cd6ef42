package com.obvovan.mfc.edittor.preview;

/**
 * Index and null checks that throw with formatted messages.
 */
public final class Preconditions {
    /**
     * Only called for an invalid index. A negative index is reported before a negative size is
     * checked.
     */
    private static String describeIndexError(int index, int size, String desc) {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            // A valid-looking index with a negative size makes the size the error, so this throws
            // IllegalArgumentException instead of returning a message.
            throw new IllegalArgumentException("negative size: " + size);
        } else {
            return formatMessage("%s (%s) must be less than size (%s)", desc, index, size);
        }
    }

    public static int checkElementIndex(int index, int size) {
        return checkElementIndex(index, size, "index");
    }

    public static int checkElementIndex(int index, int size, String desc) {
        // Valid range is 0 to size-1. For example, index 3 with size 3 throws "index (3) must be
        // less than size (3)".
        if (index >= 0 && index < size) {
            return index;
        } else {
            throw new IndexOutOfBoundsException(describeIndexError(index, size, desc));
        }
    }

    public static <T> T checkNotNull(T reference) {
        if(reference == null){
            // Thrown without a message.
            throw new NullPointerException();
        }
        return reference;
    }

	/**
	 * Ensures that an object reference is not null.
	 *
	 * @param reference the object reference to check for nullity
	 * @param errorMessage the exception message to use if the check fails
	 * @return the non-null reference that was validated
	 * @throws NullPointerException if {@code reference} is null
	 */
	public static <T> T checkNotNull(T reference, Object errorMessage) {
		if (reference == null) {
			// String.valueOf turns a null message into "null".
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

    static String formatMessage(String template, Object... args) {
        // Uses String.format with the default locale; a %s without a matching argument throws.
        return String.format(template, args);
    }


}
