/*
 * Reads a table whose rows are (type, value) pairs, held in two column arrays that share
 * sub-indexes, with an optional count OID giving the row total. setInetAddress and
 * setMibPortAdapter pass the same address and port adapter to each member, so all of them read one
 * device the same way. Row i is read as the type and then the value at the same sub-index, and the
 * rows are gathered into a list or a map. With a count OID a failed row is an error, and without
 * one reading stops at the first failure.
 */
package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.MibConnectionInterface;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OidStructArrayBase<SELF extends OidStructArrayBase<SELF, VT, VV>, VT, VV> implements MibConnectionInterface<SELF> {
    private final OidArrayBase<?, VT> mibOidType;
    private final OidArrayBase<?, VV> mibOidValue;
    private final OidValueBase<?, Integer> mibOidCount;

    public OidStructArrayBase(final OidValueBase<?, Integer> mibOidCount, final OidArrayBase<?, VT> mibOidType, final OidArrayBase<?, VV> mibOidValue) {
        this.mibOidCount = mibOidCount;
        this.mibOidType = mibOidType;
        this.mibOidValue = mibOidValue;
    }

    /**
     * mibOidCount is optional, while the type and value arrays are used directly without a null
     * check.
     */
    public SELF setInetAddress(InetAddress address) {
        if (this.mibOidCount != null) {
            this.mibOidCount.setInetAddress(address);
        }
        this.mibOidType.setInetAddress(address);
        this.mibOidValue.setInetAddress(address);
        // The unchecked cast holds as long as each subclass passes its own type as SELF.
        return (SELF) this;
    }

    public Integer getSize() throws MibControlException {
        // Without a count OID, 256 serves as the upper bound on the rows to try.
        return this.mibOidCount == null ? 256 : this.mibOidCount.getValue();
    }

    /**
     * 指定したサブインデックスの値を取得する.
     *
     * @param subIndex サブインデックス
     * @return 指定サブインデックスの値
     * @throws MibControlException MIB制御エラー
     */
    protected TypeValuePair<VT, VV> getValue(Integer subIndex) throws MibControlException {
        // If the type read fails, the value is not read, and either failure propagates to the
        // caller.
        final TypeValuePair<VT, VV> value = new TypeValuePair<VT, VV>();
        value.type = mibOidType.getValue(subIndex);
        value.value = mibOidValue.getValue(subIndex);
        return value;
    }

    protected List<TypeValuePair<VT, VV>> getValueList() throws MibControlException {
        final List<TypeValuePair<VT, VV>> buff = new ArrayList<TypeValuePair<VT, VV>>();
        int maxSubIndex = getSize();
        for (int i = 1; i <= maxSubIndex; i++) {
            try {
                final TypeValuePair<VT, VV> dt = getValue(i);
                buff.add(dt);
            } catch (MibControlException e) {
                // With a count OID, every row up to the count is expected to exist, so a gap is
                // reported with the index and the bound, for example "read fault index=3
                // maxSubIndex=5". Without a count OID, the failure marks the end of the table.
                if (mibOidCount != null) {
                    throw new MibControlException("read fault index=" + i + " maxSubIndex=" + maxSubIndex, e);
                } else {
                    break;
                }
            }
        }
        return buff;
    }

    protected Map<VT, VV> getValueMap() throws MibControlException {
        final Map<VT, VV> map = new HashMap<VT, VV>();
        final int maxSubIndex = getSize();
        for (int i = 1; i <= maxSubIndex; i++) {
            try {
                final TypeValuePair<VT, VV> dt = getValue(i);
                // A row whose type repeats an earlier one overwrites it, so the later sub-index
                // wins. A HashMap keeps no row order.
                map.put(dt.type, dt.value);
            } catch (MibControlException e) {
                if (mibOidCount != null) {
                    throw new MibControlException("read fault index=" + i + " maxSubIndex=" + maxSubIndex, e);
                } else {
                    break;
                }
            }
        }
        return map;
    }

    public SELF setMibPortAdapter(final MibPortAdapter ad) {
        if (this.mibOidCount != null) {
            this.mibOidCount.setMibPortAdapter(ad);
        }
        if (this.mibOidType != null) {
            this.mibOidType.setMibPortAdapter(ad);
        }
        if (this.mibOidValue != null) {
            this.mibOidValue.setMibPortAdapter(ad);
        }
        return (SELF) this;
    }


}
