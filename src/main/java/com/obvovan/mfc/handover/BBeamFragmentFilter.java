/*
 * Contract for deciding whether a BBeam control fragment is accepted for a given hand-over event.
 */
package com.obvovan.mfc.handover;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentV11;

public interface BBeamFragmentFilter {
	boolean accept(BBeamControlFragmentV11 fragment, HandOverEvent event);
}
