/*
 * Entry that holds a count read as one 4-byte int after the base fields, and toString prints it
 * after them.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.nio.ByteBuffer;

public class BrIMValueCount extends BrIMValueCanDisplay {
    /**
     * Stays -1 until load or setCount stores a value.
     */
    private int count = -1;

    public int getCount() {
        return count;
    }

    BrIMValueCount setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    BrIMValueCount load(BrIMValueList owner, ByteBuffer buf) throws MibControlException {
        super.load(owner, buf);
        // getInt takes the next four bytes in the buffer's byte order, big-endian unless changed,
        // and advances the position by 4. With fewer than four bytes left it throws
        // BufferUnderflowException.
        setCount(buf.getInt());
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", count=")
                .append(this.getCount());
        return TOSTRING_WRAP(BrIMValueCount.class, this, text.toString());
    }
}
