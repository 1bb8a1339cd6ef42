package com.obvovan.sdk.common.socket.devicemanagement.mib;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a device's MIB made while the device is described. It holds sub-queries that are sent
 * one after another: each says whether it applies to the descriptor, which objects it asks for,
 * how long to wait and how often to retry, and takes the answer.
 */
public abstract class DeviceMIBQueryObject {

    /** How a sub-query is sent. */
    public static class BlockInfo {
        public final int retries;
        public final int timeoutMs;

        public BlockInfo(int retries, int timeoutMs) {
            this.retries = retries;
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * getSubQueries hands this list out mutable, so a subclass's prepare can clear and refill it.
     */
    private final List<DeviceMIBQueryObject> subQueries = new ArrayList<>();

    /** Called once before the sub-queries are sent; it may build or reset them. */
    public void prepare() {
    }

    public List<DeviceMIBQueryObject> getSubQueries() {
        return subQueries;
    }

    /** Whether this sub-query is sent for the descriptor. */
    public boolean shouldSubmit(ConnectorDescriptor descriptor) {
        // Sent for every descriptor unless a subclass narrows it.
        return true;
    }

    public BlockInfo getBlockInfo() {
        // By default a sub-query is sent up to three times, waiting 2000 ms each time; each call
        // makes a new BlockInfo.
        return new BlockInfo(2, 2000);
    }

    /** The objects this sub-query asks for. */
    public abstract List<String> getOids();

    /** Takes the first answered value; true ends the query. */
    public abstract boolean onResult(ConnectorDescriptor descriptor, String modelName, AsnObject value);
}
