/*
 * A LifeStatusValue for id 89, built with the statuses from LifeStatus.getStatusOkAndReplace().
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class StackerFullValue extends LifeStatusValue {
    StackerFullValue() {
        super(LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(StackerFullValue.class, this, super.toString());
    }
}
