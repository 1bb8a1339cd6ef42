/*
 * Static precondition helpers. Each throws IllegalArgumentException, IllegalStateException,
 * IndexOutOfBoundsException or NullPointerException when its check fails. The null and index
 * checks return the value they checked, so a call can be used directly in an assignment. Message
 * objects become text through String.valueOf, so a null message reads "null".
 */
package validation;

import android.text.TextUtils;

import com.google.common.annotations.GwtCompatible;

@GwtCompatible
public final class Checks {

    /**
     * A negative size throws IllegalArgumentException instead of returning a message. With index
     * 5, size 3 and desc "row", this returns "row (5) must be less than size (3)".
     */
    private static String badElementIndexMessage(int index, int size, String desc) {
        if (index < 0) {
            return format("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return format("%s (%s) must be less than size (%s)", desc, index, size);
    }

    public static void checkArgument(boolean condition, Object errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static int checkIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(badElementIndexMessage(index, size, desc));
        }
        return index;
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        return requireNonNull(reference);
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * A null value throws NullPointerException first, and an empty string then throws
     * IllegalArgumentException; both use the same message.
     */
    public static String checkNotEmpty(String reference, Object errorMessage) {
        checkNotNull(reference, errorMessage);
        checkArgument(!TextUtils.isEmpty(reference), errorMessage);
        return reference;
    }

    public static void checkState(boolean condition, Object errorMessage) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    static String format(String template, Object... args) {
        return String.format(template, args);
    }

}
