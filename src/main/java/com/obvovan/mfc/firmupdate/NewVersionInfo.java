package com.obvovan.mfc.firmupdate;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The version server's answer: the firmware ids with the newer version it offers for each. An
 * answer that lists none means the device is up to date.
 */
public class NewVersionInfo implements Serializable {
    /**
     * Hashtable rejects null keys and values. A repeated firmware id keeps the last version put.
     */
    private final Hashtable<String, String> firmVersions = new Hashtable<String, String>();

    /**
     * Returns the live table, so changes made by a caller show up in hasUpdate.
     */
    public Hashtable<String, String> getFirmVersions() {
        return firmVersions;
    }

    void putFirmVersion(String firmId, String version) {
        firmVersions.put(firmId, version);
    }

    public boolean hasUpdate() {
        return !firmVersions.isEmpty();
    }
}
