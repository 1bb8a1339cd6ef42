package com.obvovan.mfc.mbeam.exception;

import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;

import java.util.Set;

/**
 * The device reports that its NFC functions are disabled, and why.
 */
public class MBeamMachineDisableException extends MBeamException {

    public MBeamMachineDisableException(MBeamHoEvent event) {
        // The event and its NdefBrother must be non-null, since the message is built from them.
        super("machine disabled by " + event.getNdefBrother().getDisableBy(), event);
    }

    /**
     * Read from the event on each call.
     */
    public Set<NdefBrother.DisableBy> getDisableBy() {
        return getEvent().getNdefBrother().getDisableBy();
    }
}
