package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Supply colour of a cartridge, toner, ink or drum; SingleDrum is the one drum of a mono device.
 */
public enum CMYK {
    /**
     * UNKNOWN is the fallback for ids that have no mapping.
     */
    UNKNOWN,
    Black,
    Cyan,
    Magenta,
    Yellow,
    SingleDrum
}
