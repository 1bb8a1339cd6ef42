/*
 * A LifeStatusValue for the OilBottle entry, built through the parent's no-argument constructor.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class OilBottleValue extends LifeStatusValue {
    @Override
    public String toString() {
        return describe(OilBottleValue.class, this, super.toString());
    }
}
