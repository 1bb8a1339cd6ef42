// Stand-in for the Evernote Android client's EvernoteUtil (com.evernote.client.android), which no registry
// serves: hex conversion of resource body hashes.
package com.evernote.client.android;

public final class EvernoteUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EvernoteUtil() {
    }

    /** The bytes as lower-case hex digits, two per byte. */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /** The bytes that the hex digits (two per byte, either case) stand for. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
