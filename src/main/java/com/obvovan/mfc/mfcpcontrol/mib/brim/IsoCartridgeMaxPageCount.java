package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Pages a full cartridge yields by the ISO page yield.
 */
public class IsoCartridgeMaxPageCount extends PageCountValue {
    /**
     * Package-private, so instances come only from this package, with the id map that picks the
     * cartridge colour.
     */
    IsoCartridgeMaxPageCount(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(IsoCartridgeMaxPageCount.class, this, super.toString());
    }
}
