package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * BrIM value for id 84, the fuser unit.
 */
public class FuserUnitValue extends LifeStatusValue {
    /**
     * Wraps the parent's text with this class for display.
     */
    @Override
    public String toString() {
        return describe(FuserUnitValue.class, this, super.toString());
    }
}
