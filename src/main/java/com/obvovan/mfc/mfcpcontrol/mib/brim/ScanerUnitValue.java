/*
 * A LifeStatusValue for id 98, built with the statuses from LifeStatus.getStatusOkAndReplace().
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class ScanerUnitValue extends LifeStatusValue {
    ScanerUnitValue() {
        super(LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(ScanerUnitValue.class, this, super.toString());
    }
}
