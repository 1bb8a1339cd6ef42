package functions;

/**
 * A function with 1 parameter.
 *
 * @param <P1> Type of the 1st parameter.
 * @param <R>  Return type of the function.
 */
public interface Function1<P1, R> extends kotlin.Function<R> {
    /**
     * Applies the function to p1 and returns its result.
     */
    R invoke(P1 p1);
}
