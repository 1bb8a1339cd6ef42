/*
 * Base for values decoded from a byte buffer; the parse methods here call super.parse before
 * reading their own fields and return the same object so calls can chain. The id and canDisplay
 * fields are set from within the package: id starts at -1 and canDisplay at false. Each class's
 * toString adds its own fields to the text, and describe adds a class name only at the level that
 * matches the runtime class.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
public abstract class BrIMValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    @Getter(value = AccessLevel.PUBLIC)
    @Setter(value = AccessLevel.PACKAGE)
    private int id = -1;

    /**
     * Package-private as well as having Lombok accessors, so code in this package can read or
     * write it directly; the getter is isCanDisplay.
     */
    @Getter(value = AccessLevel.PUBLIC)
    @Setter(value = AccessLevel.PACKAGE)
    boolean canDisplay = false;

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    protected String describe(Class<?> expect, Object actual, String message) {
        // Wraps only when expect is exactly the runtime class of actual, so along a toString chain
        // only the most derived level adds a name. For a ScaledPercentValue, PercentValue's call
        // returns the text unchanged and ScaledPercentValue's call gives ScaledPercentValue(id=-1,
        // canDisplay=false, percent=...).
        String result = message;
        if (expect.equals(actual.getClass())) {
            result = expect.getSimpleName() + "(" + message + ")";
        }
        return result;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    public String toString() {
        return "id=" + getId() + ", " + "canDisplay=" + isCanDisplay();
    }

    /**
     * Base step reads nothing and leaves the buffer position where it was; owner is not used at
     * this level.
     */
    BrIMValue parse(BrIMValueList owner, ByteBuffer bytes) {
        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
