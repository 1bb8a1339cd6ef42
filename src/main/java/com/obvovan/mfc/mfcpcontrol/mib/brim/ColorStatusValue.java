package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.List;

/**
 * Life status of a supply whose colour or part comes from the id.
 */
public class ColorStatusValue<TYPE extends Enum<TYPE>> extends LifeStatusTypedValue<TYPE> {
    public ColorStatusValue(Id2EnumMap<TYPE> idMap) {
        super(idMap);
    }

    /**
     * values narrows which life statuses the code can map to.
     */
    public ColorStatusValue(Id2EnumMap<TYPE> idMap, List<LifeStatus> values) {
        super(idMap, values);
    }

    /**
     * Same as getType; for drums it returns the drum, not an ink.
     */
    public TYPE getInkColor() {
        return getType();
    }

    @Override
    public String toString() {
        return describe(ColorStatusValue.class, this, super.toString());
    }
}
