/*
 * Holds raw bytes taken from a buffer and prints them as hex for logging. parse takes every byte
 * between the buffer's position and its limit and stores a copy, which toString lists after the
 * base id and canDisplay text.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.nio.ByteBuffer;

public class BytesValue extends BrIMValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    private byte[] bytes = new byte[0];

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    private String formatBytes(byte[] bytes) {
        // Each byte is masked to 0..255 before formatting so negative bytes print as two digits;
        // {0x0A, -1} gives "0x0A,0xFF," with a trailing comma after every entry.
        StringBuffer buffer = new StringBuffer();
        for (byte value : bytes) {
            buffer.append(String.format("0x%02X,", (0xFF & value)));
        }
        return buffer.toString();
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    BytesValue parse(BrIMValueList owner, ByteBuffer bytes) {
        super.parse(owner, bytes);

        // The value is everything left up to the limit, not a fixed width; position 4 and limit 10
        // give 6 bytes, and the read leaves the position at the limit.
        int offset = bytes.position();
        int size = bytes.limit() - offset;
        byte[] payload = new byte[size];
        bytes.get(payload);

        setBytes(payload);

        return this;
    }

    BytesValue setBytes(byte[] bytes) {
        // Stored as a clone, so later changes to the caller's array do not reach this value; a
        // null argument fails here.
        this.bytes = bytes.clone();
        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        String message = super.toString();

        message += ", value=[" + formatBytes(this.bytes) + "]";
        return describe(BytesValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
