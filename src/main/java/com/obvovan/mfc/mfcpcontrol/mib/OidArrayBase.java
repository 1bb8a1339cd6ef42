/*
 * Reads elements of a MIB table column. Each element's OID comes from getSubIndex, and the
 * inherited adapter reads it through the shared mibPortAdapter. Reads pass through an inner args
 * object, which carries the per-element OID but takes the address from the outer instance at call
 * time.
 */
package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 配列を表すMIBオブジェクトクラスの基底クラス
 */
public class OidArrayBase<SELF extends OidArrayBase<SELF, V>, V> extends OidValueBase<SELF, V> implements MibValueAdapterArgs, Cloneable {
    /**
     * Highest sub-index that getValueList tries. The two-argument constructor sets it to
     * Integer.MAX_VALUE, which leaves a failed read as the practical end of the list.
     */
    private final Integer maxSubIndex;

    public OidArrayBase(final String baseOid, final MibValueAdapter<V> adapter) {
        this(baseOid, Integer.MAX_VALUE, adapter);
    }

    public OidArrayBase(final String baseOid, final Integer maxSubIndex, final MibValueAdapter<V> adapter) {
        super(baseOid, adapter);
        this.maxSubIndex = maxSubIndex;
    }

    /**
     * 指定したサブインデックスの値を取得する.
     *
     * @param subIndex サブインデックス
     * @return 指定サブインデックスの値
     * @throws MibControlException MIB制御エラー
     */
    protected V getValue(Integer subIndex) throws MibControlException {
        return getMibValueAdapter().read(mibPortAdapter, new MyMibValueAdapterArgs(getSubIndex(subIndex)));
    }

    /**
     * Any MibControlException becomes ifNull, so a missing element and a read error give the same
     * result.
     */
    protected V getValueOrDefault(Integer subIndex, final V ifNull) {
        try {
            return getValue(subIndex);
        } catch (MibControlException ex) {
            return ifNull;
        }
    }

    protected List<V> getValueList() {
        final ArrayList<V> buff = new ArrayList<V>();
        // Sub-indexes start at 1 and the first failing read ends the list. With elements 1 to 3
        // present and 4 failing, three values are returned even when maxSubIndex is 10.
        for (int i = 1; i <= maxSubIndex; i++) {
            try {
                final V dt = getMibValueAdapter().read(mibPortAdapter, new MyMibValueAdapterArgs(getSubIndex(i)));
                buff.add(dt);

            } catch (MibControlException e) {
                break;
            }
        }
        return buff;
    }

    public class MyMibValueAdapterArgs implements MibValueAdapterArgs {
        private String oidString;

        MyMibValueAdapterArgs(final String oidString) {
            this.oidString = oidString;
        }

        public String getOidString() {
            return oidString;
        }

        /**
         * Delegates to the outer object, so an address set after this args object is created is
         * still used.
         */
        public InetAddress getInetAddress() {
            return OidArrayBase.this.getInetAddress();
        }
    }
}
