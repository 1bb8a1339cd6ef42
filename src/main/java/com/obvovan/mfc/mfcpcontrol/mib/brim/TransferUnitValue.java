/*
 * A LifeStatusValue for id 101, built with the statuses from LifeStatus.getStatusOkAndReplace().
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class TransferUnitValue extends LifeStatusValue {
    TransferUnitValue() {
        super(LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(TransferUnitValue.class, this, super.toString());
    }
}
