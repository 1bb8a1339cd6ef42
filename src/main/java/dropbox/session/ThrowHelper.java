/*
 * Always throws IllegalArgumentException, ignoring its argument, so fail never returns normally.
 */
package dropbox.session;

public final class ThrowHelper {

    @java.lang.SuppressWarnings("unused")
    public static void fail(final Object type) {
        throw new IllegalArgumentException();
    }

}
