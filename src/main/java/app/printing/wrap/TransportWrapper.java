/*
 * Holds a PrintSession given at construction in a private final field.
 */
package app.printing.wrap;

import session.PrintSession;

public class TransportWrapper {

    public TransportWrapper(final PrintSession transport) {
        this.transport = transport;
    }

    private final PrintSession transport;
}
