package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of the laser unit, id 107.
 */
public class LaserLifeValue extends PercentValue {
    /**
     * The class is passed so the description names this subtype rather than PercentValue.
     */
    @Override
    public String toString() {
        return describe(LaserLifeValue.class, this, super.toString());
    }
}
