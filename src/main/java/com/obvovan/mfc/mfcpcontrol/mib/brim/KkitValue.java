package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Life status of a maintenance kit; the id tells its size.
 */
public class KkitValue extends ColorStatusValue<KKTYPE> {
    /**
     * The id map turns the entry id into the kit size.
     */
    KkitValue(Id2EnumMap<KKTYPE> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(KkitValue.class, this, super.toString());
    }
}
