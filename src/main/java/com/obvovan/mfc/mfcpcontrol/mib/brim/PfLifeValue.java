/*
 * A LifeValue keyed by PFLTYPE; parse runs the parent's parse first and then divides the percent
 * by 100, so 4500 becomes 45.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class PfLifeValue extends LifeValue<PFLTYPE> {
    public PfLifeValue(Id2EnumMap<PFLTYPE> decMap) {
        super(decMap);
    }

    @Override
    PfLifeValue parse(BrIMValueList owner, ByteBuffer buffer) {
        PfLifeValue value = (PfLifeValue) super.parse(owner, buffer);
        value.setPercent(value.getPercent() / 100);
        return value;
    }

    @Override
    public String toString() {
        return describe(PfLifeValue.class, this, super.toString());
    }
}
