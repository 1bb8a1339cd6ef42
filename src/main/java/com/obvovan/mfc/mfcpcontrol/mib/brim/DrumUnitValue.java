package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Life status of a drum unit; the id tells which drum.
 */
public class DrumUnitValue extends ColorStatusValue<CMYK> {
    /**
     * Package-private; the id map decides which drum.
     */
    DrumUnitValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(DrumUnitValue.class, this, super.toString());
    }
}
