package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Page count of a drum; the id tells which drum.
 */
public class DrumCountValue extends EnumCountValue<CMYK> {
    /**
     * Package-private; the id map decides which drum.
     */
    DrumCountValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(DrumCountValue.class, this, super.toString());
    }
}
