package com.obvovan.mfc.mbeam.nfc;

import com.obvovan.mfc.bbeam.nfc.MacAddress;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * Reading helpers for NFC record payloads.
 */
final class NdefPayloadUtils {
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private NdefPayloadUtils() {
    }

    /**
     * Reads a block with a 2-byte length, as WSC attributes have.
     */
    static byte[] readBlock(ByteBuffer buffer) {
        // The mask reads the length unsigned, so bytes FF FE give 65534, not -2. Too few remaining
        // bytes throw BufferUnderflowException.
        final byte[] data = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(data);
        return data;
    }

    /**
     * Reads a block with a 1-byte length, as references and sub-elements have.
     */
    static byte[] readBytes(ByteBuffer buffer) {
        // Also unsigned: 0x80 gives 128, so a block has at most 255 bytes.
        final byte[] data = new byte[buffer.get() & 0xFF];
        buffer.get(data);
        return data;
    }

    static String toAscii(byte[] data) {
        return (data != null) ? new String(data, ASCII) : null;
    }

    /**
     * "AA:BB:CC:DD:EE:FF" for a 6-byte address; null for none.
     */
    static String formatMac(byte[] mac) {
        // An address of any other length gives null.
        return (mac != null && mac.length == 6) ? MacAddress.format(mac) : null;
    }

    static String encodeEncryptionTypes(Set<NdefWscRecord.Credential.EncryptionType> types) {
        // The names are joined by '|' in the set's iteration order. An empty set gives "".
        final StringBuilder result = new StringBuilder();
        for (NdefWscRecord.Credential.EncryptionType type : types) {
            if (result.length() > 0) {
                result.append('|');
            }
            result.append(type.name());
        }
        return result.toString();
    }
}
