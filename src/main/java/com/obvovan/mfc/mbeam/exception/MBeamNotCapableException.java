package com.obvovan.mfc.mbeam.exception;

import com.obvovan.mfc.handover.MBeamHoEvent;

/**
 * The device does not offer the function the app was waiting for.
 */
public class MBeamNotCapableException extends MBeamException {

    public MBeamNotCapableException(MBeamHoEvent event) {
        // The event must be non-null; the message lists the functions the device offers.
        super("not capable, functions=" + event.getNdefBrother().getCapableFuncs(), event);
    }
}
