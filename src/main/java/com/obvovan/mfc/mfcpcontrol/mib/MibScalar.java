package com.obvovan.mfc.mfcpcontrol.mib;

/**
 * A scalar MIB object (its OID ends in .0).
 */
public class MibScalar<T> extends MibDefaultable<T> {
    /**
     * The OID is read as given; .0 is not appended here.
     */
    public MibScalar(final String oid, final ValueReader<T> reader) {
        super(oid, reader);
    }
}
