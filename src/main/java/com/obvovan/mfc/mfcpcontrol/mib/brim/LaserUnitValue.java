package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * BrIM value for id 103, the laser unit.
 */
public class LaserUnitValue extends LifeStatusValue {
    /**
     * The class is passed so the description names this subtype rather than LifeStatusValue.
     */
    @Override
    public String toString() {
        return describe(LaserUnitValue.class, this, super.toString());
    }
}
