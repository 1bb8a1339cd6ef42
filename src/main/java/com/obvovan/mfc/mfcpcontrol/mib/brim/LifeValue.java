package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of a supply or part; the id tells which colour or part it is.
 */
public class LifeValue<TYPE extends Enum<TYPE>> extends PercentEnumValue<TYPE> {
    LifeValue(Id2EnumMap<TYPE> idMap) {
        super(idMap);
    }

    /**
     * The name says colour, but it returns whatever TYPE the id map yields, which may be a part.
     */
    public TYPE getColor() {
        return getType();
    }

    public int getValue() {
        return getPercent();
    }

    @Override
    public String toString() {
        return describe(LifeValue.class, this, super.toString());
    }
}
