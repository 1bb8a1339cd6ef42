/*
 * A LifeValue keyed by CMYK for ids 169 to 172; it keeps the parent's parse, so the percent is not
 * rescaled.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class SubTankLifeValue extends LifeValue<CMYK> {
    SubTankLifeValue(Id2EnumMap<CMYK> decMap) {
        super(decMap);
    }

    @Override
    public String toString() {
        return describe(SubTankLifeValue.class, this, super.toString());
    }
}
