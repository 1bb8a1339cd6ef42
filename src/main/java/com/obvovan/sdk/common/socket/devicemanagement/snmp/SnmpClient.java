package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.ISocket;

import java.io.IOException;
import java.net.SocketTimeoutException;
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
        // The socket is kept only once open succeeds, so a failed open leaves the client as it
        // was.
        socket.open();
        this.socket = socket;
        return true;
    }

    public void close() throws IOException {
        // Nulling the field makes a second close do nothing and makes requestGet fail with "not
        // bound".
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
        // The counter is shared by all clients, and the mask keeps the id non-negative after it
        // wraps: the value after 2147483647 is -2147483648, which masks to 0.
        int requestId = REQUEST_ID.getAndIncrement() & 0x7fffffff;
        request.requestId = requestId;
        byte[] message = request.encode();
        // The timeout applies to each read, so an attempt that keeps getting answers to other
        // requests can wait longer than timeoutMs in all.
        socket.setSoTimeout(timeoutMs);
        SnmpResult result = new SnmpResult();
        byte[] buffer = new byte[65535];
        // A negative retries count still sends once; retries 2 sends the request up to three
        // times.
        for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
            socket.write(message, 0, message.length);
            try {
                while (true) {
                    int n = socket.read(buffer, 0, buffer.length);
                    // A read of 0 or -1 ends this attempt early and the request is sent again.
                    if (n <= 0) {
                        break;
                    }
                    SnmpResponse response = new SnmpDecoder().decode(buffer, n, request.community);
                    // Answers to earlier requests or earlier attempts carry another id and are
                    // skipped.
                    if (response.getRequestId() != requestId) {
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

    private static SnmpResult toResult(SnmpResponse response) {
        SnmpResult result = new SnmpResult();
        // Error status 2 is SNMP v1 noSuchName; any other non-zero status is reported as an
        // invalid request, and neither keeps any bindings.
        if (response.getErrorStatus() == NO_SUCH_NAME) {
            result.state = SnmpResult.SnmpState.ErrorRequestNoSuchName;
            return result;
        }
        if (response.getErrorStatus() != 0) {
            result.state = SnmpResult.SnmpState.ErrorRequestInvalid;
            return result;
        }
        result.results.addAll(response.getVariableBindings());
        result.state = SnmpResult.SnmpState.SuccessRequest;
        return result;
    }
}
