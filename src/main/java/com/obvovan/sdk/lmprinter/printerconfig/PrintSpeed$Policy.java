package com.obvovan.sdk.lmprinter.printerconfig;

/** 
 * Print speed policy property associated with the print request operation
*/
public enum PrintSpeed$Policy {
    /**
     * Explicit ids from 0 to 2, so the numeric value does not depend on declaration order.
     */
    AsFastAsPossible(0),
    MiddleSpeed(1),
    AsSlowAsPossible(2);

    private final int id;

    private PrintSpeed$Policy(int id) {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }
}
