/*
 * Base for entries parsed from a byte buffer under an owning BrIMValueList. It holds the entry id
 * and a display flag, which are set through package-private setters that return this for chaining.
 * Subclasses extend load to consume their own fields and extend toString to append them.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.nio.ByteBuffer;

abstract public class BrIMValueCanDisplay {
    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    boolean canDisplay = false;

    public int getId() {
        return id;
    }

    BrIMValueCanDisplay setId(int id) {
        this.id = id;
        return this;
    }

    public boolean isCanDisplay() {
        return canDisplay;
    }

    BrIMValueCanDisplay setCanDisplay(boolean canDisplay) {
        this.canDisplay = canDisplay;
        return this;
    }

    /**
     * Consumes nothing from buf. Subclasses call this first and then read their own fields.
     */
    BrIMValueCanDisplay load(BrIMValueList owner, ByteBuffer buf) throws MibControlException {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("id=")
                .append(getId())
                .append(", canDisplay=")
                .append(isCanDisplay());
        return text.toString();
    }


    /**
     * Adds the class name only when inst is exactly cls, so in a chain of subclasses only the
     * outermost toString wraps the text, for example "BrIMValueCount(id=1, canDisplay=true,
     * count=5)".
     */
    protected String TOSTRING_WRAP(Class<?> cls, Object inst, String text) {
        if (cls.equals(inst.getClass())) {
            return cls.getSimpleName() + "(" + text + ")";
        }
        return text;
    }
}
