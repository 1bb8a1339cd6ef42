package functions;

/**
 * A function with 2 parameters.
 *
 * @param <P1> Type of the 1st parameter.
 * @param <P2> Type of the 2nd parameter.
 * @param <R> Return type of the function.
 */
public interface Function2<P1, P2, R> extends kotlin.Function<R> {
    /**
     * Applies the function to p1 and p2, returning the result.
     */
    R invoke(P1 p1, P2 p2);
}
