/*
 * Picks the first non-null of two or more values, returning null when every argument is null.
 */
package validation;

public class ObjectUtils {

    public static void checkNoOp(boolean condition, String message) {
    }

    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : second;
    }

    /**
     * A null or empty varargs array returns null instead of throwing.
     */
    public static <T> T firstNonNullOf(T... objects) {
        if (objects == null || objects.length < 1) {
            return null;
        }
        for (T object : objects) {
            if (object != null) {
                return object;
            }
        }
        return null;
    }
}
