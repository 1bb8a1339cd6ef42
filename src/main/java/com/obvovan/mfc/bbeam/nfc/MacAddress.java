/*
 * Holds a 6-byte hardware address, built from bytes or parsed from hex text, and prints it back as
 * colon-separated uppercase hex. The all-0xFF address is a wildcard: it parses from and prints as
 * "any", and equals treats it as matching every address.
 */
package com.obvovan.mfc.bbeam.nfc;

import java.util.Arrays;

public class MacAddress {

    /** 6 bytes Mac address. */
    private final byte[] bytes;
    private final String text;

    private static final byte[] ANY_BSSID = { -1, -1, -1, -1, -1, -1 };

    private static final byte[] ZERO_BSSID = { 0, 0, 0, 0, 0, 0 };

    public MacAddress (byte[] bytes){
        this(bytes, "");
     }

    /**
     * Input the Mac address string
     * @param addr Mac address
     * @return the formated macAddr
     */
    public static MacAddress parse(String addr) {
        if ( addr ==null){
            return new MacAddress(ZERO_BSSID);
        }
        if ("any".equalsIgnoreCase(addr)){
            return new MacAddress(ANY_BSSID);
        }
        addr = addr.trim();
        // Trimming runs before the quotes are removed, so spaces inside the quotes stay and shift
        // the fixed offsets below.
        addr = addr.replace("\"", "");
        byte[] macAddr = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Reads two hex digits every three characters and ignores whatever separator sits
            // between them, so "01-23-45-67-89-ab" works too. Input shorter than 17 characters
            // throws StringIndexOutOfBoundsException, and non-hex digits throw
            // NumberFormatException.
            int shift = i *  3; // 0,  3,  6, 9, 12,  15
            macAddr[i] = (byte) Integer.parseInt(addr.substring(shift, shift + 2), 16);
        }
        return new MacAddress(macAddr,addr);
    }

    public static String format(byte[] bssid) {
        if ( bssid.length < 6 ){
            throw new IllegalArgumentException("wrong args bssid");
        }
        if (Arrays.equals(bssid, ANY_BSSID)) {
            return "any";
        }
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                bssid[0], bssid[1], bssid[2], bssid[3], bssid[4], bssid[5]);
    }

    /**
     * Return the included byte array which mac address in.
     * @return the byte array which mac address is in it.
     */
    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object bssid) {
        if (!(bssid instanceof MacAddress)) return false;
        if (this == bssid) return true;

        MacAddress macBssid = (MacAddress) bssid;
        // An "any" address on either side matches any MacAddress, so two different addresses can
        // both equal it.
        if (Arrays.equals(bytes, ANY_BSSID) || Arrays.equals(macBssid.bytes, ANY_BSSID)) return true;
        if (macBssid.hashCode() != this.hashCode()) return false;
        return Arrays.equals(bytes, macBssid.bytes);
    }

    @Override
    public int hashCode() {
        // Adds the signed bytes weighted by powers of 16, so the weights overlap: {16,0,0,0,0,0}
        // and {0,1,0,0,0,0} both hash to 16.
        return this.bytes[0]
                + this.bytes[1] * 16
                + this.bytes[2] * 256
                + this.bytes[3] * 4096
                + this.bytes[4] * 65536
                + this.bytes[5] * 1048576;
    }

    @Override
    public String toString() {
        return format(this.bytes);
    }

    public MacAddress(byte[] bytes, String macAddr ) {
        if (bytes.length != 6) {
            throw new IllegalArgumentException("wrong mac length =" + bytes.length);
        }
        // The array is copied, so later changes to the caller's array do not alter this address.
        this.bytes = bytes.clone();
        this.text = macAddr;
    }
}
