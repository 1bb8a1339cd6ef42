/*
 * Turns an SNMP v1 answer's bytes into an SnmpResponse. snmp4j's BER helpers read the message
 * header, version and community, then the PDU, and each variable binding is converted to the SDK's
 * Varbind form. SnmpClient calls the byte-array form once for each datagram it reads.
 */
package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes SNMP v1 answers.
 */
public class SnmpDecoder {

    /**
     * Decodes the message in the stream; an answer for another community is refused with an
     * IOException.
     */
    public SnmpResponse decode(InputStream stream, String community) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop stops when read returns 0 or -1, so the stream must end after the one message.
        while ((n = stream.read(buffer)) > 0) {
            data.write(buffer, 0, n);
        }
        return decode(data.toByteArray(), data.size(), community);
    }

    /**
     * Wrapping only the first length bytes means leftover bytes in SnmpClient's reused 65535-byte
     * buffer are never decoded.
     */
    SnmpResponse decode(byte[] bytes, int length, String community) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(bytes, 0, length));
        BER.MutableByte type = new BER.MutableByte();
        // This skips the outer SEQUENCE header without checking its length against the data.
        BER.decodeHeader(in, type);
        // The version number is read and discarded.
        BER.decodeInteger(in, type);
        String answerCommunity = new String(BER.decodeString(in, type), Charset.forName("US-ASCII"));
        // A null community accepts an answer from any community.
        if (community != null && !community.equals(answerCommunity)) {
            throw new IOException("community mismatch");
        }
        PDU pdu = new PDU();
        pdu.decodeBER(in);
        List<Varbind> bindings = new ArrayList<>();
        for (VariableBinding vb : pdu.getVariableBindings()) {
            // Octet strings keep their raw bytes; any other type, such as an integer, is kept as
            // its text form.
            AsnOctets value = vb.getVariable() instanceof OctetString
                    ? new AsnOctets(((OctetString) vb.getVariable()).getValue())
                    : new AsnOctets(vb.getVariable().toString());
            bindings.add(new Varbind(vb.getOid().toDottedString(), value));
        }
        // The error status and index pass through unchanged; SnmpClient turns status 2 into its
        // no-such-name state.
        return new SnmpResponse(pdu.getRequestID().getValue(), pdu.getErrorStatus(), pdu.getErrorIndex(), bindings);
    }
}
