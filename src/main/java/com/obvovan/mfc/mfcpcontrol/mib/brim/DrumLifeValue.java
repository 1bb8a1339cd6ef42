package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of a drum; the id tells which drum.
 */
public class DrumLifeValue extends LifeValue<CMYK> {
    /**
     * Package-private; the id map decides which drum.
     */
    DrumLifeValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(DrumLifeValue.class, this, super.toString());
    }
}
