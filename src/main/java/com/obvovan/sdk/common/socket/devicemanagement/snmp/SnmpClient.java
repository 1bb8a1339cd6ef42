package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends SNMP v1 requests over a socket (normally UDP port 161) and reads the answers.
 */
public class SnmpClient {
    private static final AtomicInteger REQUEST_ID = new AtomicInteger(1);
    private static final int NO_SUCH_NAME = 2;

    private ISocket socket;

    /** Opens the socket the requests go through; false when it cannot be opened. */
    public boolean bind(ISocket socket) throws IOException {
        if (socket == null) {
            return false;
        }
        socket.open();
        this.socket = socket;
        return true;
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sends the request and waits for the answer with the same request id, trying again up to
     * the given number of times when none comes within the timeout.
     */
    public SnmpResult requestGet(SnmpRequest request, int timeoutMs, int retries) throws IOException {
        if (socket == null) {
            throw new IOException("not bound");
        }
        int requestId = REQUEST_ID.getAndIncrement() & 0x7fffffff;
        byte[] message = encode(request, requestId);
        socket.setSoTimeout(timeoutMs);
        SnmpResult result = new SnmpResult();
        byte[] buffer = new byte[65535];
        for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
            socket.write(message, 0, message.length);
            try {
                while (true) {
                    int n = socket.read(buffer, 0, buffer.length);
                    if (n <= 0) {
                        break;
                    }
                    PDU response = decode(buffer, n);
                    if (response.getRequestID().getValue() != requestId) {
                        continue;
                    }
                    return toResult(response);
                }
            } catch (SocketTimeoutException e) {
                // no answer: try again
            }
        }
        result.state = SnmpResult.SnmpState.ErrorRequestTimeout;
        return result;
    }

    private static byte[] encode(SnmpRequest request, int requestId) throws IOException {
        PDU pdu = new PDU(request.pduType, request.bindings);
        pdu.setRequestID(new Integer32(requestId));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        BER.encodeInteger(body, BER.INTEGER, 0);
        BER.encodeString(body, BER.OCTETSTRING, request.community.getBytes(Charset.forName("US-ASCII")));
        pdu.encodeBER(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BER.encodeHeader(out, BER.SEQUENCE, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }

    private static PDU decode(byte[] data, int length) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(data, 0, length));
        BER.MutableByte type = new BER.MutableByte();
        BER.decodeHeader(in, type);
        BER.decodeInteger(in, type);
        BER.decodeString(in, type);
        PDU pdu = new PDU();
        pdu.decodeBER(in);
        return pdu;
    }

    private static SnmpResult toResult(PDU response) {
        SnmpResult result = new SnmpResult();
        if (response.getErrorStatus() == NO_SUCH_NAME) {
            result.state = SnmpResult.SnmpState.ErrorRequestNoSuchName;
            return result;
        }
        if (response.getErrorStatus() != 0) {
            result.state = SnmpResult.SnmpState.ErrorRequestInvalid;
            return result;
        }
        for (VariableBinding vb : response.getVariableBindings()) {
            AsnObject value = vb.getVariable() instanceof OctetString
                    ? new AsnOctets(((OctetString) vb.getVariable()).getValue())
                    : new AsnOctets(vb.getVariable().toString());
            result.results.add(new Varbind(vb.getOid().toDottedString(), value));
        }
        result.state = SnmpResult.SnmpState.SuccessRequest;
        return result;
    }
}
