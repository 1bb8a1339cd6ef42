/*
 * A LifeStatusValue for id 88, built with the statuses from LifeStatus.getStatusOkAndReplace().
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class TransferDrumValue extends LifeStatusValue {
    TransferDrumValue() {
        super(LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(TransferDrumValue.class, this, super.toString());
    }
}
