package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of the belt, id 105.
 */
public class BeltLifeValue extends PercentValue {
    /**
     * Wraps the parent's text with this class for display.
     */
    @Override
    public String toString() {
        return describe(BeltLifeValue.class, this, super.toString());
    }
}
