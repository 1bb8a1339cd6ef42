/*
 * Serves MIB reads from a shared OidCacheData when it holds the requested OID and otherwise asks
 * the parent adapter, while writes always go straight to the parent. A cache hit is converted
 * toward the requested class. An exact class match is returned as stored. An Integer request
 * accepts a Double or a numeric String. A String request uses String.valueOf. A ByteBuffer request
 * wraps a byte array. Anything else is returned raw. These are the shapes CapturingMibPortAdapter
 * stores, so a cache it filled can be replayed here.
 */
package com.obvovan.mfc.brprint.v2.dev;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * この{@link CachedMibPortAdapter}は、キャッシュ バッファに値がある場合はそこから MIB 値を返し、
 * ない場合は親アダプターに問い合わせます。
 */
public class CachedMibPortAdapter implements MibPortAdapter {

    @NonNull
    private final MibPortAdapter parentAdapter;
    /**
     * Only read here, never written, so its contents come entirely from whoever built it.
     */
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
     * @param stubMibPortAdapter 親アダプター
     * @param oidCacheData       キャッシュする MIBx データ
     */
    public CachedMibPortAdapter(@NonNull final MibPortAdapter stubMibPortAdapter,
                                @NonNull final OidCacheData oidCacheData) {
        this.parentAdapter = stubMibPortAdapter;
        this.oidCacheData = oidCacheData;
    }

    @Nullable
    @Override
    public <T> T getValue(@NonNull final InetAddress inetAddress,
                          @NonNull final String oid, @NonNull final MibType mibType,
                          @NonNull final Class<T> aClass)
            throws MibControlException {

        // containsKey rather than a null check on get, so an OID mapped to null counts as a hit
        // and never reaches the parent.
        if (oidCacheData.containsKey(oid)) {
            final Object buffer = oidCacheData.get(oid);
            // A stored null means the parent returned nothing, so null is returned as well.
            if (buffer == null) {
                return null;
            }
            // An exact class match is returned as stored.
            if (aClass.equals(buffer.getClass())) {
                return (T) buffer;
            }

            // Example: a cached Double 3.7 yields Integer 3 (truncated), and a cached String "42"
            // yields 42. A non-numeric string throws NumberFormatException.
            if (Integer.class.equals(aClass)) {
                // キャッシュされた値を要求された型に変換します
                if (buffer instanceof Double) {
                    return (T) Integer.valueOf(((Double) buffer).intValue());
                } else if (buffer instanceof String) {
                    return (T) Integer.valueOf((String) buffer);
                }
            }

            // Any cached object becomes its string form, e.g. Integer 5 becomes "5".
            if (String.class.equals(aClass)) {
                return (T) String.valueOf(buffer);
            }

            // wrap shares the array, so the returned buffer and the cache entry use the same
            // storage.
            if (ByteBuffer.class.equals(aClass) && buffer instanceof byte[]) {
                return (T) ByteBuffer.wrap((byte[]) buffer);
            }

            return (T) buffer;
        }

        // A miss is not stored, so each read of an uncached OID queries the parent again.
        return parentAdapter.getValue(inetAddress, oid, mibType, aClass);
    }

    @Override
    public <T> void setValue(@NonNull final InetAddress inetAddress,
                             @NonNull final String oid, @NonNull final MibType mibType,
                             @NonNull final T t)
            throws MibControlException {

        // The cache entry is left untouched, so a later read of the same OID still returns the
        // cached value.
        parentAdapter.setValue(inetAddress, oid, mibType, t);
    }
}
