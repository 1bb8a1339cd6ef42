/*
 * Holds a byte string as an SNMP value, copying bytes on the way in and out so an instance cannot
 * change once built.
 */
package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An octet string value.
 */
public class AsnOctets extends AsnObject {
    private static final long serialVersionUID = 1L;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final byte[] value;

    public AsnOctets(byte[] value) {
        // Null becomes an empty array; the clone stops later changes to the caller's array from
        // reaching this value.
        this.value = value == null ? new byte[0] : value.clone();
    }

    public AsnOctets(String value) {
        this(value == null ? new byte[0] : value.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String getValue() {
        return new String(value, ASCII);
    }

    @Override
    public byte[] getBytes() {
        return value.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AsnOctets && Arrays.equals(value, ((AsnOctets) obj).value);
    }

    @Override
    public int hashCode() {
        // Built from the same contents that equals compares, so equal values hash alike.
        return Arrays.hashCode(value);
    }
}
