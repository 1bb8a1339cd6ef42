package functions;

/**
 * A function with 3 parameters.
 *
 * @param <P1> Type of the 1st parameter.
 * @param <P2> Type of the 2nd parameter.
 * @param <P3> Type of the 3rd parameter.
 * @param <R>  Return type of the function.
 */
public interface Function3<P1, P2, P3, R> extends kotlin.Function<R> {
    /**
     * Applies the function to p1, p2 and p3, returning the result.
     */
    R invoke(P1 p1, P2 p2, P3 p3);
}
