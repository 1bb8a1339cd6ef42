/*
 * A LifeValue keyed by CMYK for ids 129 to 132, and the parent class of TonerInkLifeMpsValue.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class TonerInkLifeValue extends LifeValue<CMYK> {
    public TonerInkLifeValue(Id2EnumMap<CMYK> decMap) {
        super(decMap);
    }

    @Override
    public String toString() {
        return describe(TonerInkLifeValue.class, this, super.toString());
    }
}
