package com.obvovan.mfc.bbeam.nfc;

import java.util.ArrayList;

/**
 * The network entries of a B-Beam message, in message order.
 */
public class NwInfoList extends ArrayList<NwInfo> {

    /**
     * Adds the entry and returns this list, for chained calls.
     */
    public NwInfoList addNwInfo(NwInfo nwInfo) {
        // Null entries are accepted, as ArrayList allows them.
        add(nwInfo);
        return this;
    }
}
