/*
 * Entry for data whose layout is not known. load keeps every byte left in the buffer, and toString
 * prints those bytes as hex after the base fields.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.nio.ByteBuffer;

public class BrIMValueUndefined extends BrIMValueCanDisplay {
    /**
     * Starts as an empty array so that toString works before load is called.
     */
    private byte[] value = new byte[0];

    @Override
    BrIMValueUndefined load(BrIMValueList owner, ByteBuffer buf) throws MibControlException {
        super.load(owner, buf);

        // limit minus position is the unread remainder. With position 4 and limit 10, six bytes
        // are copied and the buffer is left fully consumed.
        final byte[] data = new byte[buf.limit() - buf.position()];
        buf.get(data);
        this.setValue(data);
        return this;
    }

    BrIMValueUndefined setValue(byte[] value) {
        // clone keeps a private copy, so later changes to the caller's array do not show up here.
        this.value = value.clone();
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text  = new StringBuilder();
        text.append(super.toString());
        text.append(", value=");
        text.append("[").append(byteToString(this.value)).append("]");
        return TOSTRING_WRAP(BrIMValueUndefined.class, this, text.toString());
    }


    private String byteToString(final byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (final int b : data) {
            // Masking with 0xFF turns the sign-extended byte into 0 to 255, so the byte -1 prints
            // as "0xFF," rather than a negative number. Every entry, the last one included, ends
            // with a comma.
            buf.append(String.format("0x%02X,", b & 0xFF));
        }
        return buf.toString();
    }
}
