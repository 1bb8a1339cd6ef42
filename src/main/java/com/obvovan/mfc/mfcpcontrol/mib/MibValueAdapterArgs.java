package com.obvovan.mfc.mfcpcontrol.mib;

/**
 * Per-call arguments of a MibValueAdapter: the OID and address it reads.
 */
public interface MibValueAdapterArgs extends OidTarget {

    /**
     * Returns the target itself when it already is one.
     */
    static MibValueAdapterArgs of(final OidTarget target) {
        if (target instanceof MibValueAdapterArgs) {
            return (MibValueAdapterArgs) target;
        }
        // Delegates on every call, so later changes to target's OID or address show through.
        return new MibValueAdapterArgs() {
            @Override
            public String getOidString() {
                return target.getOidString();
            }

            @Override
            public java.net.InetAddress getInetAddress() {
                return target.getInetAddress();
            }
        };
    }
}
