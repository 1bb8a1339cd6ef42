package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

/**
 * Paper feed life value; the raw number is divided by 100.
 */
public class PfLifeValue extends MappedValue<PFLTYPE> {
    public PfLifeValue(Id2EnumMap<PFLTYPE> decMap) {
        super(decMap);
    }

    @Override
    PfLifeValue decode(BrIMValueList owner, ByteBuffer buffer) {
        PfLifeValue value = (PfLifeValue) super.decode(owner, buffer);
        // Integer division drops the remainder, so a raw 12345 becomes 123.
        value.setValue(value.getValue() / 100);
        return value;
    }

    @Override
    public String toString() {
        return describe(PfLifeValue.class, this, super.toString());
    }
}
