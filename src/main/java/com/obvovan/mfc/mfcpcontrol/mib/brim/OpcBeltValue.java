/*
 * A LifeStatusValue built with OK_Full, Replace_Empty and NoUnit_NoCartridge, in that order;
 * unlike WasteTonerPackValue's list, it leaves out Low_Near.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.Arrays;

public class OpcBeltValue extends LifeStatusValue {
    public OpcBeltValue() {
        super(Arrays.asList(new LifeStatus[]{LifeStatus.OK_Full, LifeStatus.Replace_Empty, LifeStatus.NoUnit_NoCartridge}));
    }

    @Override
    public String toString() {
        return describe(OpcBeltValue.class, this, super.toString());
    }
}
