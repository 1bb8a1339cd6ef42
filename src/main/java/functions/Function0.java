package functions;

/**
 * A function with no parameter.
 *
 * @param <R> Return type of the function.
 */
public interface Function0<R> extends kotlin.Function<R> {
    /**
     * Takes no arguments and returns a result of type R.
     */
    R invoke();
}
