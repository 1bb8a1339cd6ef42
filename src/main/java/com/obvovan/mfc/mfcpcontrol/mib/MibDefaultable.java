package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

/**
 * One MIB object read either strictly (getValue throws MibControlException) or with a default
 * that stands in when the read fails.
 */
public class MibDefaultable<T> extends OidValueBase<MibDefaultable<T>, T> {

    /**
     * The OID is used as given, with no index appended.
     */
    public MibDefaultable(final String oid, final ValueReader<T> reader) {
        super(oid, reader);
    }

    /**
     * ifFailed when the read fails; a value read as null is returned as null.
     */
    public T getValueOrDefault(final T ifFailed) {
        // Only MibControlException is caught; runtime exceptions from the reader still propagate.
        try {
            return getValue();
        } catch (MibControlException e) {
            // The cause is dropped; use getValue to see why the read failed.
            return ifFailed;
        }
    }

    // The names below are the forms the callers use for the same two reads.

    public T readValue() throws MibControlException {
        return getValue();
    }

    public T getValue(final T ifFailed) {
        return getValueOrDefault(ifFailed);
    }

    public T getValueOr(final T ifFailed) {
        return getValueOrDefault(ifFailed);
    }

    public T readOrDefault(final T ifFailed) {
        return getValueOrDefault(ifFailed);
    }

    public T readSafe(final T ifFailed) {
        return getValueOrDefault(ifFailed);
    }

    public T readAt(final T ifFailed) {
        return getValueOrDefault(ifFailed);
    }
}
