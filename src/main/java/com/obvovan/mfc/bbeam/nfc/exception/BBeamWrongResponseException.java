package com.obvovan.mfc.bbeam.nfc.exception;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;

/**
 * A B-Beam reply that is not a usable response; the reply is attached for the details.
 */
public class BBeamWrongResponseException extends BBeamException {
    /**
     * Null until setNdefBBeam is called.
     */
    private NdefBBeam ndefBBeam = null;

    public BBeamWrongResponseException(String message) {
        super(message);
    }

    public NdefBBeam getNdefBBeam() {
        return ndefBBeam;
    }

    /**
     * Returns the base type, so chain a subclass's setters before this one.
     */
    public BBeamWrongResponseException setNdefBBeam(NdefBBeam value) {
        ndefBBeam = value;
        return this;
    }
}
