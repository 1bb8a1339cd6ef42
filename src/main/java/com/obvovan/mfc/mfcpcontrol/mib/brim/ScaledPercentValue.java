/*
 * Percent value whose raw reading is divided by 100 once PercentValue.parse has read it. It adds
 * no fields, and toString only wraps the parent's text in this class's name.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class ScaledPercentValue extends PercentValue {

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

    // use super class.

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    ScaledPercentValue parse(BrIMValueList owner, ByteBuffer bytes) {
        // The cast holds because the parse chain returns this object.
        ScaledPercentValue result = (ScaledPercentValue) super.parse(owner, bytes);
        // Integer division drops the remainder: a raw 7550 becomes 75, 99 becomes 0, and an unset
        // -1 becomes 0.
        result.setPercent(result.getPercent() / 100);
        return result;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        // The inner PercentValue level returns its text unwrapped, so the result reads
        // ScaledPercentValue(id=..., canDisplay=..., percent=...).
        return describe(ScaledPercentValue.class, this, super.toString());
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
