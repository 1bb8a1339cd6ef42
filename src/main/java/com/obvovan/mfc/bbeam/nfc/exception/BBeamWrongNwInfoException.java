package com.obvovan.mfc.bbeam.nfc.exception;

import com.obvovan.mfc.bbeam.nfc.NwInfo;

/**
 * A network entry of the reply gives no way to reach the device; index0 is its 0-based position.
 */
public class BBeamWrongNwInfoException extends BBeamWrongResponseException {
    /**
     * Null until setNwInfo is called.
     */
    private NwInfo nwInfo = null;
    /**
     * -1 until setIndex0 is called, so -1 means no position was given.
     */
    private int index0 = -1;

    public BBeamWrongNwInfoException(String message) {
        super(message);
    }

    public NwInfo getNwInfo() {
        return nwInfo;
    }

    /**
     * The setters return this, so they chain onto the constructor in a throw.
     */
    public BBeamWrongNwInfoException setNwInfo(NwInfo value) {
        nwInfo = value;
        return this;
    }

    public int getIndex0() {
        return index0;
    }

    public BBeamWrongNwInfoException setIndex0(int value) {
        index0 = value;
        return this;
    }
}
