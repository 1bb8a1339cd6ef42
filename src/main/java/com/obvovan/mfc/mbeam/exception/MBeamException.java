package com.obvovan.mfc.mbeam.exception;

import com.obvovan.mfc.handover.HandOverException;
import com.obvovan.mfc.handover.MBeamHoEvent;

/**
 * An M-Beam tag that can't be used for the hand-over; the event that carried it is attached.
 */
public class MBeamException extends HandOverException {
    private final MBeamHoEvent event;

    public MBeamException(String message, MBeamHoEvent event) {
        super(message);
        // The event is kept so that handlers can read the data of the tag that failed.
        this.event = event;
    }

    public MBeamHoEvent getEvent() {
        return event;
    }
}
