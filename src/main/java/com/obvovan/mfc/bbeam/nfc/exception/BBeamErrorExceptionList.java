package com.obvovan.mfc.bbeam.nfc.exception;

import java.util.ArrayList;

/**
 * The error entries of a B-Beam reply, in the order received.
 */
public class BBeamErrorExceptionList extends ArrayList<BBeamErrorException> {
}
