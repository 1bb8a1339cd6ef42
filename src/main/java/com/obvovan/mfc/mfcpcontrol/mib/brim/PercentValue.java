/*
 * Value holding one integer percentage read from the buffer after the base parse step. percent is
 * -1 until parse or the package setter fills it; subclasses such as the scaled variants divide it
 * after this parse returns.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * The class-level setter makes setPercent package-private and chained, returning this
 * PercentValue.
 */
@Getter
@Setter(value = AccessLevel.PACKAGE)
@Accessors(chain = true)
public class PercentValue extends BrIMValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    private int percent = -1;

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    PercentValue parse(BrIMValueList owner, ByteBuffer bytes) {
        super.parse(owner, bytes);

        // Stores the four-byte integer exactly as read, without range checks; fewer than four
        // remaining bytes throw BufferUnderflowException.
        setPercent(bytes.getInt());

        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        // Adds percent to the base text; describe wraps as PercentValue(...) only when this object
        // is exactly that class.
        String message = super.toString();
        message += ", percent=" + getPercent();
        return describe(PercentValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
