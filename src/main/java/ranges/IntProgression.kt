/*
 * Stores first and a last value computed by WrapMath.wrapToward, and iterates by adding step until
 * the element equal to last has been returned.
 */
package ranges

import mathutil.WrapMath

/**
 * A progression of values of type `Int`.
 */
public open class IntProgression(start: Int, endInclusive: Int, private val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // Rejected because negating Int.MIN_VALUE overflows back to itself.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    public val first: Int = start
    /**
     * The last element in the progression.
     */
    public val last: Int = WrapMath.wrapToward(start, endInclusive, step)

    override fun iterator(): IntIterator = object : IntIterator() {
        private var hasNext = if (step > 0) first <= last else first >= last
        // For an empty progression next starts at last, so the first nextInt call takes the
        // throwing branch.
        private var next = if (hasNext) first else last

        override fun hasNext(): Boolean = hasNext

        override fun nextInt(): Int {
            val value = next
            // Stopping on last without adding step keeps next from overflowing past, e.g., last =
            // Int.MAX_VALUE.
            if (value == last) {
                if (!hasNext) throw NoSuchElementException()
                hasNext = false
            } else {
                next += step
            }
            return value
        }
    }

    public companion object
}
