package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Pages a cartridge has left, counted by the ISO page yield.
 */
public class IsoLifePageCount extends PageCountValue {
    /**
     * Package-private; the id map turns the entry id into the cartridge colour.
     */
    IsoLifePageCount(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(IsoLifePageCount.class, this, super.toString());
    }
}
