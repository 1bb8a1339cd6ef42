package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

/**
 * One variable binding of an SNMP answer: an object identifier and its value.
 */
public class Varbind {
    private final String oid;
    private final AsnObject value;

    /**
     * Neither argument is checked, so oid and value may be null.
     */
    public Varbind(String oid, AsnObject value) {
        this.oid = oid;
        this.value = value;
    }

    public String getOid() {
        return oid;
    }

    public AsnObject getValue() {
        return value;
    }
}
