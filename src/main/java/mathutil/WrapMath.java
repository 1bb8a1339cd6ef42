/*
 * Integer helpers for stepping modulo a length; floorMod keeps remainders non-negative, unlike %.
 */
package mathutil;

public final class WrapMath {

	private static final int modularDistance(int a, int b, int length) {
		return floorMod(floorMod(a, length) - floorMod(b, length), length);
	}

	/**
	 * For a positive length, returns the largest value at or below to that is congruent to from;
	 * e.g. from 1, to 10, length 4 gives 10 - 1 = 9. A negative length gives the smallest such
	 * value at or above to.
	 */
	public static final int wrapToward(int from, int to, int length) {
		if (length > 0) {
			if (from < to) {
				return to - modularDistance(to, from, length);
			}
		} else if (length < 0) {
			if (from > to) {
				return to + modularDistance(from, to, -length);
			}
		} else {
			throw new IllegalArgumentException("Step is zero.");
		}
		return to;
	}

	private static final int floorMod(int number, int mod) {
		final int rem = number % mod;
		return rem >= 0 ? rem : rem + mod;
	}
}
