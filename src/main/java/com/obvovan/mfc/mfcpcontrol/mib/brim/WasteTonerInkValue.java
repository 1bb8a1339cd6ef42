/*
 * A PercentValue for id 133 with no part map; parse divides the parent's parsed percent by 100, so
 * 7200 becomes 72.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class WasteTonerInkValue extends PercentValue {
    @Override
    WasteTonerInkValue parse(BrIMValueList owner, ByteBuffer buffer) {
        WasteTonerInkValue value = (WasteTonerInkValue) super.parse(owner, buffer);
        value.setPercent(value.getPercent() / 100);
        return value;
    }

    @Override
    public String toString() {
        return describe(WasteTonerInkValue.class, this, super.toString());
    }
}
