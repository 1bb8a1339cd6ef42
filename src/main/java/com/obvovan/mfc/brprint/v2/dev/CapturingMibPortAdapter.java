/*
 * Records MIB reads. Each read is forwarded to the parent adapter, and the result is stored in the
 * shared OidCacheData under its OID before being returned. Integer and String results are stored
 * as they are, and ByteBuffer results as their backing byte array. Any other requested class
 * throws after the parent read has already run. Writes pass straight through and are not recorded.
 */
package com.obvovan.mfc.brprint.v2.dev;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class CapturingMibPortAdapter implements MibPortAdapter {

    @NonNull
    private final MibPortAdapter parentAdapter;
    @NonNull
    private final OidCacheData oidCacheData;

    @NonNull
    public MibPortAdapter getParentAdapter() {
        return parentAdapter;
    }

    @NonNull
    public OidCacheData getOidCacheData() {
        return oidCacheData;
    }

    /**
     * @param parentMibPortAdapter 親アダプター
     * @param oidCacheData         保存する MIBx データ
     */
    public CapturingMibPortAdapter(@NonNull final MibPortAdapter parentMibPortAdapter,
                                   @NonNull final OidCacheData oidCacheData) {

        this.parentAdapter = parentMibPortAdapter;
        this.oidCacheData = oidCacheData;
    }

    @Nullable
    @Override
    public <T> T getValue(@NonNull final InetAddress inetAddress,
                          @NonNull final String oid, @NonNull final MibType mibType,
                          @NonNull final Class<T> aClass)
            throws MibControlException {

        // The parent is always queried first; an existing entry never short-circuits a read here.
        final Object buffer = parentAdapter.getValue(inetAddress, oid, mibType, aClass);

        // A repeated read of the same OID overwrites the earlier entry, so the cache keeps the
        // latest value; a null result is stored too.
        if (Integer.class.equals(aClass) || String.class.equals(aClass)) {
            oidCacheData.put(oid, buffer);
        } else if (ByteBuffer.class.equals(aClass)) {
            // array() returns the whole backing array regardless of position and limit, and throws
            // if the buffer has no accessible array.
            oidCacheData.put(oid, ((ByteBuffer) buffer).array());
        } else {
            // The value already fetched from the parent is discarded, and nothing is cached for
            // this OID.
            throw new MibControlException(
                    CapturingMibPortAdapter.class.getSimpleName() +
                            ":can't capturing class =" +
                            aClass);
        }
        return (T) buffer;
    }

    @Override
    public <T> void setValue(@NonNull final InetAddress inetAddress,
                             @NonNull final String oid, @NonNull final MibType mibType,
                             @NonNull final T t)
            throws MibControlException {
        parentAdapter.setValue(inetAddress, oid, mibType, t);
    }

}
