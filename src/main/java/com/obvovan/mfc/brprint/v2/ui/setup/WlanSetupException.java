package com.obvovan.mfc.brprint.v2.ui.setup;

/**
 * A failed step of the wireless setup, with an extra code from the device where it gave one
 * (the association result for AbnormalAssocResult).
 */
public class WlanSetupException extends Exception {
    private static final long serialVersionUID = 1L;

    private final WlanSetupError error;
    /**
     * 0 where the device gave no code. The first two constructors always set 0, so a real code of
     * 0 reads the same as none.
     */
    private final int auxilaryCode;

    public WlanSetupException(String message, WlanSetupError error) {
        super(message);
        this.error = error;
        this.auxilaryCode = 0;
    }

    public WlanSetupException(String message, WlanSetupError error, Throwable cause) {
        super(message, cause);
        this.error = error;
        this.auxilaryCode = 0;
    }

    /**
     * For failures where the device reported a code, such as the association result.
     */
    public WlanSetupException(String message, WlanSetupError error, int auxilaryCode) {
        super(message);
        this.error = error;
        this.auxilaryCode = auxilaryCode;
    }

    public WlanSetupError getError() {
        return error;
    }

    public int getAuxilaryCode() {
        return auxilaryCode;
    }
}
