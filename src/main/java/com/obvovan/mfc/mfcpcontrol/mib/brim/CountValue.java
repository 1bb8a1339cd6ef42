/*
 * Value carrying a single integer count read from the buffer after the base parse step. count is
 * -1 until parse or the package setter fills it, and toString adds it to the base id and
 * canDisplay text.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Lombok chained accessors make setCount return this CountValue; only the package can call the
 * setter.
 */
@Getter
@Accessors(chain = true)
public class CountValue extends BrIMValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    @Getter(value = AccessLevel.PUBLIC)
    @Setter(value = AccessLevel.PACKAGE)
    private int count = -1;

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
    CountValue parse(BrIMValueList owner, ByteBuffer bytes) {
        super.parse(owner, bytes);

        // Reads four bytes in the buffer's byte order, which is big-endian unless the caller
        // changed it; fewer than four remaining bytes throw BufferUnderflowException.
        setCount(bytes.getInt());

        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        // With no subclass, describe wraps the text as CountValue(...); inside a subclass it is
        // passed on unchanged.
        String message = super.toString();
        message += ", count=" + getCount();
        return describe(CountValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
