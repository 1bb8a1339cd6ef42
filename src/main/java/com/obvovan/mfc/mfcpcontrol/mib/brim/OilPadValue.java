/*
 * A LifeStatusValue built with LifeStatus.getStatusOkAndReplace(); toString passes this class and
 * the parent's text to describe.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class OilPadValue extends LifeStatusValue {
    OilPadValue() {
        super(LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(OilPadValue.class, this, super.toString());
    }
}
