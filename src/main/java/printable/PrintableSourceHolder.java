/*
 * Stores a PrintSession given at construction and exposes nothing.
 */
package printable;

import session.PrintSession;

public class PrintableSourceHolder {

    private final PrintSession source;

    public PrintableSourceHolder(PrintSession source) {
        this.source = source;
    }
}
