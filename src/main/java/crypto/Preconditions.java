/*
 * Throws NullPointerException carrying String.valueOf(message) when obj is null; otherwise returns
 * obj unchanged.
 */
package crypto;

public final class Preconditions {

	public static <T> T requireNonNull(T obj, Object message) {
		if (obj == null)
			throw new NullPointerException(String.valueOf(message));
		return obj;
	}
}
