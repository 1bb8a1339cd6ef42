package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an SNMP request and the values it returned.
 */
public class SnmpResult {

    public enum SnmpState {
        SuccessRequest,
        ErrorRequestNoSuchName,
        ErrorRequestInvalid,
        ErrorRequestTimeout
    }

    /**
     * A result starts as invalid, so it reports failure until a request sets another state.
     */
    public SnmpState state = SnmpState.ErrorRequestInvalid;
    public List<Varbind> results = new ArrayList<>();
}
