package com.obvovan.mfc.mbeam.nfc;

/**
 * Auxiliary data record: a record an Ac record refers to besides its carrier, such as network
 * ({@link NdefNiRecord}), device ({@link NdefDiRecord}) or vendor ({@link NdefVRecord}) data.
 */
public class NdefADR extends NdefBase {
}
