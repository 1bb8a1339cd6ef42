package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * BrIM value for id 82, the fixing roller.
 */
public class FcRollerValue extends LifeStatusValue {
    /**
     * Wraps the parent's text with this class for display.
     */
    @Override
    public String toString() {
        return describe(FcRollerValue.class, this, super.toString());
    }
}
