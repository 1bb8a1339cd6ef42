/*
 * Percent value tied to a CMYK enum through the map passed in, whose raw reading is divided by 100
 * after the usual percent parse. The id and type lookup come from PercentEnumValue; this class
 * only rescales the number and adds its own name to toString.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class CmykPercentValue extends PercentEnumValue<CMYK> {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    public CmykPercentValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    CmykPercentValue parse(BrIMValueList owner, ByteBuffer bytes) {
        // The cast holds because each parse up the chain returns this, so result is the same
        // object.
        CmykPercentValue result = (CmykPercentValue) super.parse(owner, bytes);
        // Integer division truncates toward zero: a raw 5000 becomes 50, 5099 also becomes 50, and
        // the unset -1 becomes 0.
        result.setPercent(result.getPercent() / 100);
        return result;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        return describe(CmykPercentValue.class, this, super.toString());
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
