/*
 * A LifeStatusValue for id 85, built with four statuses in this order: OK_Full, Low_Near,
 * Replace_Empty and NoUnit_NoCartridge.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.Arrays;

public class WasteTonerPackValue extends LifeStatusValue {
    public WasteTonerPackValue() {
        super(Arrays.asList(new LifeStatus[]{LifeStatus.OK_Full, LifeStatus.Low_Near, LifeStatus.Replace_Empty, LifeStatus.NoUnit_NoCartridge}));
    }

    @Override
    public String toString() {
        return describe(WasteTonerPackValue.class, this, super.toString());
    }
}
