/*
 * A LifeValue keyed by CMYK for ids 134 to 137, keeping the percent exactly as the parent parses
 * it.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class TonerInkLowLevelValue extends LifeValue<CMYK> {
    TonerInkLowLevelValue(Id2EnumMap<CMYK> decMap) {
        super(decMap);
    }

    @Override
    public String toString() {
        return describe(TonerInkLowLevelValue.class, this, super.toString());
    }
}
