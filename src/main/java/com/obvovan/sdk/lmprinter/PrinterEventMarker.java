package com.obvovan.sdk.lmprinter;

/**
 * Marker interface.
 */
public interface PrinterEventMarker {
}
