package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

/**
 * Reads one value of type T from a port and converts it.
 */
public interface ValueReader<T> {
    /**
     * target gives the OID and address; port carries out the read.
     */
    T read(MibPortAdapter port, OidTarget target) throws MibControlException;
}
