package com.obvovan.mfc.handover;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;

/**
 * Receives the hand-over events of a {@link BBeamControlFragment}; returning true consumes the
 * event.
 */
public interface OnHoEventListener {
    /**
     * Called with the fragment that raised the event.
     */
    boolean onMfcHoEvent(BBeamControlFragment fragment, HandOverEvent event);
}
