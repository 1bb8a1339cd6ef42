package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

/**
 * Reads one MIB value through a port and converts it to V; see MibValueAdapterUtil.
 */
public interface MibValueAdapter<V> extends ValueReader<V> {
    V getValue(MibPortAdapter adapt, MibValueAdapterArgs args) throws MibControlException;

    @Override
    default V read(MibPortAdapter port, OidTarget target) throws MibControlException {
        // Passes target without copying when it already is MibValueAdapterArgs.
        return getValue(port, MibValueAdapterArgs.of(target));
    }
}
