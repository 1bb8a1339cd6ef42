package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of the fuser, id 106.
 */
public class FuserLifeValue extends PercentValue {
    /**
     * Wraps the parent's text with this class for display.
     */
    @Override
    public String toString() {
        return describe(FuserLifeValue.class, this, super.toString());
    }
}
