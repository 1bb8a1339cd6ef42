package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * One SNMP v1 request: its PDU type (GET unless given), community and variable bindings.
 */
public class SnmpRequest {
    final int pduType;
    final String community;
    final List<VariableBinding> bindings = new ArrayList<>();

    /** A GET request with the "public" community. */
    public SnmpRequest() {
        this((byte) PDU.GET, "public");
    }

    /** A request of the given PDU type (for example 0xA3 for SET) with the given community. */
    public SnmpRequest(byte pduType, String community) {
        this.pduType = pduType;
        this.community = community;
    }

    /** Asks for the value of the object. */
    public void addVarbind(String oid) {
        bindings.add(new VariableBinding(new OID(oid), Null.instance));
    }

    /** Sets the object to the number. */
    public void addVarbind(String oid, int value) {
        bindings.add(new VariableBinding(new OID(oid), new Integer32(value)));
    }
}
