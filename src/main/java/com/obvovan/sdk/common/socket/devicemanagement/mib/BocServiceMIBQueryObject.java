package com.obvovan.sdk.common.socket.devicemanagement.mib;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;

import java.util.Collections;
import java.util.List;

/**
 * Asks the device for the product improvement opt-in object that the app reads and writes; a device
 * that answers it offers the service, and the descriptor gets BOC_SERVICE 1.
 */
public class BocServiceMIBQueryObject extends DeviceMIBQueryObject {

    public static final String OID_BOC_OPT_IN = "1.3.6.1.4.1.2435.2.4.3.2435.5.44.4.0";

    /** The query is its own single sub-query. */
    @Override
    public void prepare() {
        // Clearing first keeps a repeated prepare from queuing this query twice.
        getSubQueries().clear();
        getSubQueries().add(this);
    }

    @Override
    public List<String> getOids() {
        return Collections.singletonList(OID_BOC_OPT_IN);
    }

    @Override
    public boolean onResult(ConnectorDescriptor descriptor, String modelName, AsnObject value) {
        // Any answer counts; the value itself is not looked at.
        descriptor.setValue(ConnectorDescriptor.Keys.BOC_SERVICE, 1);
        return true;
    }
}
