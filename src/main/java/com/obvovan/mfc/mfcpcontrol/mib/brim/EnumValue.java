/*
 * Base for values whose buffer field is an integer code turned into an enum. parse reads four
 * bytes, keeps the lowest eight bits and hands that code to the subclass's mapValue, storing
 * whatever it returns as value.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
public abstract class EnumValue<E extends Enum<E>> extends BrIMValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    @Setter(value = AccessLevel.PACKAGE)
    private E value;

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

    protected abstract E mapValue(int code);

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    EnumValue<E> parse(BrIMValueList owner, ByteBuffer bytes) {
        super.parse(owner, bytes);

        // Only the low byte survives the mask, so codes passed to mapValue are 0..255; a read of
        // 0x00000102 becomes 2, and a negative int such as -1 becomes 255.
        setValue(mapValue(bytes.getInt() & 0xFF));

        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
