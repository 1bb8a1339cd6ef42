/*
 * A TonerInkLifeValue for ids 111 to 114 whose parse runs the parent's parse and then divides the
 * percent by 100. The cast expects the parent's parse to return an object of this class, which the
 * TonerInkLifeMPS factory creates.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class TonerInkLifeMpsValue extends TonerInkLifeValue {
    public TonerInkLifeMpsValue(Id2EnumMap<CMYK> decMap) {
        super(decMap);
    }

    @Override
    TonerInkLifeMpsValue parse(BrIMValueList owner, ByteBuffer buffer) {
        TonerInkLifeMpsValue value = (TonerInkLifeMpsValue) super.parse(owner, buffer);
        // Integer division truncates, so a raw 9950 becomes 99; the parent parse runs first.
        value.setPercent(value.getPercent() / 100);
        return value;
    }

    @Override
    public String toString() {
        return describe(TonerInkLifeMpsValue.class, this, super.toString());
    }
}
