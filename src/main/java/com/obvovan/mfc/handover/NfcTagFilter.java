/*
 * Contract for accepting or rejecting a BBeam control fragment support object for a hand-over
 * event.
 */
package com.obvovan.mfc.handover;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentSupport;

public interface NfcTagFilter {
	boolean accept(BBeamControlFragmentSupport support, HandOverEvent Event);

}
