package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.MibConnectionInterface;

import java.net.InetAddress;

/**
 * A MIB object at one base OID, read through a port adapter with a value reader.
 */
public class OidValueBase<SELF extends OidValueBase<SELF, V>, V> implements MibConnectionInterface<SELF>, MibValueAdapterArgs {
    private final String baseOid;
    private final ValueReader<V> valueReader;
    protected MibPortAdapter mibPortAdapter;
    private InetAddress inetAddress;

    public OidValueBase(final String baseOid, final ValueReader<V> valueReader) {
        this.baseOid = baseOid;
        this.valueReader = valueReader;
    }

    public ValueReader<V> getMibValueAdapter() {
        return valueReader;
    }

    @Override
    public String getOidString() {
        return baseOid;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public SELF setInetAddress(final InetAddress address) {
        this.inetAddress = address;
        // Unchecked cast; it holds only when SELF is the subclass itself.
        return (SELF) this;
    }

    @Override
    public SELF setMibPortAdapter(final MibPortAdapter adapter) {
        this.mibPortAdapter = adapter;
        return (SELF) this;
    }

    /**
     * The OID of one element below the base OID.
     */
    protected String getSubIndex(final Integer subIndex) {
        // For example, base 1.3.6.1.2 and index 3 give 1.3.6.1.2.3; a null index gives ".null".
        return baseOid + "." + subIndex;
    }

    /**
     * Reads the object at the base OID.
     */
    public V getValue() throws MibControlException {
        // A missing port fails as a MibControlException carrying the OID, so the default readers
        // fall back instead of throwing a NullPointerException.
        if (mibPortAdapter == null) {
            throw new MibControlException("no port adapter").setOidString(baseOid);
        }
        // Passes this as the target, so the read uses the current address; null is not checked
        // here.
        return valueReader.read(mibPortAdapter, this);
    }
}
