/*
 * Entry that holds a percentage read as one 4-byte int after the base fields, and toString prints
 * it after them.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.nio.ByteBuffer;

public class BrIMValuePercent extends BrIMValueCanDisplay {
    /**
     * Stays -1 until load or setPercent stores a value.
     */
    private int percent = -1;

    public int getPercent() {
        return percent;
    }

    BrIMValuePercent setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    @Override
    BrIMValuePercent load(BrIMValueList owner, ByteBuffer buf) throws MibControlException {
        super.load(owner, buf);
        // Reads four bytes in the buffer's byte order. There is no range check, so values outside
        // 0 to 100 are stored exactly as read.
        setPercent(buf.getInt());
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", percent=")
                .append(this.getPercent());
        return TOSTRING_WRAP(BrIMValuePercent.class, this, text.toString());
    }
}
