package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * BrIM value for id 104, the belt unit.
 */
public class BeltUnitValue extends LifeStatusValue {
    /**
     * Wraps the parent's text with this class for display.
     */
    @Override
    public String toString() {
        return describe(BeltUnitValue.class, this, super.toString());
    }
}
