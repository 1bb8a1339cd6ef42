/*
 * A ColorStatusValue keyed by CMYK for ids 49 to 52 and built with only the part map;
 * getLifeStatus simply returns the parent's getValue.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class TonerInkValue extends ColorStatusValue<CMYK> {
    public TonerInkValue(Id2EnumMap<CMYK> decMap) {
        super(decMap);
    }

    public LifeStatus getLifeStatus() {
        return super.getValue();
    }

    @Override
    public String toString() {
        return describe(TonerInkValue.class, this, super.toString());
    }
}
