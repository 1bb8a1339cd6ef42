package com.obvovan.mfc.mfcpcontrol.mib.brim;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A life status entry; the code may map only to the constants in lifeStatusList.
 */
public class BrIMValueLifeStatus extends BrIMValueCanDisplay {
    private final List<LifeStatus> lifeStatusList;
    private LifeStatus lifeStatus = LifeStatus.UNKNOWN;

    public BrIMValueLifeStatus() {
        // By default every LifeStatus constant may match the code.
        this(Arrays.asList(LifeStatus.values()));
    }

    /**
     * The list is kept, not copied, so changing it later changes which constants can match.
     */
    public BrIMValueLifeStatus(List<LifeStatus> lifeStatusList) {
        this.lifeStatusList = lifeStatusList;
    }

    public LifeStatus getLifeStatus() {
        return lifeStatus;
    }

    @Override
    BrIMValueLifeStatus load(BrIMValueList owner, ByteBuffer buf) throws MibControlException {
        // super.load runs first, so the buffer has moved past the parent's fields before the code
        // is read.
        super.load(owner, buf);
        // The code is the low byte of a 4-byte int in the buffer's byte order.
        lifeStatus = LifeStatus.valueOfMibValue(buf.getInt() & 0xFF, lifeStatusList);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", lifeStatus=")
                .append(this.getLifeStatus());
        return TOSTRING_WRAP(BrIMValueLifeStatus.class, this, text.toString());
    }
}
