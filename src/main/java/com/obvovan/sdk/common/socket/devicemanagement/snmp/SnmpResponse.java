/*
 * Holds a decoded SNMP answer for SnmpClient. The client skips answers whose request id differs
 * from the one it sent, and maps the error status to an SnmpResult state.
 */
package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import java.util.List;

/**
 * A decoded SNMP answer.
 */
public class SnmpResponse {
    private final int requestId;
    private final int errorStatus;
    private final int errorIndex;
    private final List<Varbind> variableBindings;

    /**
     * SnmpDecoder builds this in the same package.
     */
    SnmpResponse(int requestId, int errorStatus, int errorIndex, List<Varbind> variableBindings) {
        this.requestId = requestId;
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
        // The list is stored as given, not copied.
        this.variableBindings = variableBindings;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getErrorIndex() {
        return errorIndex;
    }

    public List<Varbind> getVariableBindings() {
        return variableBindings;
    }
}
