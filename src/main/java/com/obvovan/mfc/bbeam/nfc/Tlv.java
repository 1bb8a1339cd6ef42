package com.obvovan.mfc.bbeam.nfc;

import com.obvovan.mfc.bbeam.nfc.exception.NdefParseException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * The type Tlv.
 */
class Tlv {
    /** The Type. */
    int type = -1;
    /** The Length. */
    int length = -1;
    /** The Value. */
    byte[] value = null;

    /**
     * Parse tlv.
     *
     * @param buffer the buffer
     * @return the tlv
     * @throws NdefParseException the ndef parse exception
     */

    static Tlv parse(final ByteBuffer buffer)
            throws NdefParseException {
        final Tlv tlv = new Tlv();
        try {
            // Type and length are unsigned 16-bit, masked to 0..65535 so large values do not go
            // negative.
            tlv.type = buffer.getShort() & 0xFFFF;
            tlv.length = buffer.getShort() & 0xFFFF;
            tlv.value = new byte[tlv.length];
            // Underflow occurs when fewer bytes remain than the length claims, and that becomes a
            // parse error.
            buffer.get(tlv.value);
        } catch (BufferUnderflowException e) {
            throw new NdefParseException("TLV parse error", e);
        }

        return tlv;
    }

    /**
     * Value short int.
     *
     * @param dft the dft
     * @return the int
     */
    int valueShortOr(final int dft) {
        // Only the first two bytes are read; longer values are accepted and the rest is ignored.
        if (this.value != null && this.value.length >= 2) {
            final ByteBuffer buffer = ByteBuffer.wrap(this.value).order(NdefBBeam.BYTE_ORDER);
            try {
                // The result is a signed short, so for example bytes giving 0xFFFF return -1.
                return buffer.getShort();
            } catch (BufferUnderflowException e) {
                // ignored, falls back to the default
            }
        }
        return dft;
    }
}
