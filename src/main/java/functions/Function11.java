package functions;

/**
 * A function with 11 parameters.
 *
 * @param <P1>  Type of the 1st parameter.
 * @param <P2>  Type of the 2nd parameter.
 * @param <P3>  Type of the 3rd parameter.
 * @param <P4>  Type of the 4th parameter.
 * @param <P5>  Type of the 5th parameter.
 * @param <P6>  Type of the 6th parameter.
 * @param <P7>  Type of the 7th parameter.
 * @param <P8>  Type of the 8th parameter.
 * @param <P9>  Type of the 9th parameter.
 * @param <P10> Type of the 10th parameter.
 * @param <P11> Type of the 11th parameter.
 * @param <R>   Return type of the function.
 */
public interface Function11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> extends kotlin.Function<R> {
}
