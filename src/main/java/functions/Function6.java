package functions;

/**
 * A function with 6 parameters.
 *
 * @param <P1> Type of the 1st parameter.
 * @param <P2> Type of the 2nd parameter.
 * @param <P3> Type of the 3rd parameter.
 * @param <P4> Type of the 4th parameter.
 * @param <P5> Type of the 5th parameter.
 * @param <P6> Type of the 6th parameter.
 * @param <R>  Return type of the function.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends kotlin.Function<R> {
}
