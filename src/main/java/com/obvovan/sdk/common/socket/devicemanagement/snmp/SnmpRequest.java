package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One SNMP v1 request: its PDU type (GET unless given), request id, community and variable
 * bindings.
 */
public class SnmpRequest {
    final int pduType;
    final String community;
    int requestId;
    final List<VariableBinding> bindings = new ArrayList<>();

    /** A GET request with the "public" community. */
    public SnmpRequest() {
        this((byte) PDU.GET, "public");
    }

    /** A request of the given PDU type (for example 0xA3 for SET) with the given community. */
    public SnmpRequest(byte pduType, String community) {
        // The id stays 0 until SnmpClient.requestGet sets a fresh one before encoding.
        this(pduType, 0, 0, community);
    }

    /**
     * A request of the given PDU type and id with the given community. The reserved number is
     * the error status field, which a request leaves at 0.
     */
    public SnmpRequest(byte pduType, int requestId, int reserved, String community) {
        this.pduType = pduType;
        this.requestId = requestId;
        this.community = community;
    }

    /** Asks for the value of the object. */
    public void addVarbind(String oid) {
        // A GET binding carries a Null value in place of the value asked for.
        bindings.add(new VariableBinding(new OID(oid), Null.instance));
    }

    /** Sets the object to the number. */
    public void addVarbind(String oid, int value) {
        bindings.add(new VariableBinding(new OID(oid), new Integer32(value)));
    }

    /** Asks for the values of all the objects. */
    public void addOids(List<String> oids) {
        for (String oid : oids) {
            addVarbind(oid);
        }
    }

    /** The request as an SNMP v1 message. */
    public byte[] encode() throws IOException {
        PDU pdu = new PDU(pduType, bindings);
        pdu.setRequestID(new Integer32(requestId));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // 0 is the SNMP v1 version number.
        BER.encodeInteger(body, BER.INTEGER, 0);
        BER.encodeString(body, BER.OCTETSTRING, community.getBytes(Charset.forName("US-ASCII")));
        pdu.encodeBER(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The outer sequence length is known only once the body is built, so the body is written
        // to its own buffer first.
        BER.encodeHeader(out, BER.SEQUENCE, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }
}
