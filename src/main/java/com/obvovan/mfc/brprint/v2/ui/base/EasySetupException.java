/*
 * Checked exception for the easy setup flow that can carry a State naming the stage or outcome at
 * which setup stopped; its constructors mirror Exception's.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter @Setter @Accessors(chain = true)
public class EasySetupException extends Exception {

    public enum State {WifiSetup, GoMax, Clt, Popup, ApFailed, P2pFailed, AllFailed, Others, Cancelled}

    /**
     * Stays null unless set; the chained Lombok setter returns the exception, so it can be set
     * inline when throwing.
     */
    private State status;

    public EasySetupException() {
        super();
    }

    public EasySetupException(String message) {
        super(message);
    }

    public EasySetupException(String message, Throwable cause) {
        super(message, cause);
    }

    public EasySetupException(Throwable cause) {
        super(cause);
    }
}
