package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.io.Serializable;

/**
 * A value of an SNMP variable binding (an ASN.1 object). The SDK's own small form of the one in
 * the SNMP stack it was written against: it keeps the raw bytes and gives them as text.
 */
public abstract class AsnObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The value as text. */
    public abstract String getValue();

    /** The value's raw bytes, or null when it has none. */
    public byte[] getBytes() {
        return null;
    }

    @Override
    public String toString() {
        // Gives the text form, so concatenating a value yields its text rather than an object
        // reference.
        return getValue();
    }
}
