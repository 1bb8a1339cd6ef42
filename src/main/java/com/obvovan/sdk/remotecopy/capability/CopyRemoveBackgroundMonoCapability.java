package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundMono;

/**
 * The mono background removal levels a device offers and the one chosen.
 */
public class CopyRemoveBackgroundMonoCapability {
    public ArrayList<CopyRemoveBackgroundMono> removeBackgroundMonos = new ArrayList<>();
    public CopyRemoveBackgroundMono removeBackgroundMono = CopyRemoveBackgroundMono.Off;

    /**
     * Appends the device's names to the list; blank names and names that map to no known value
     * are dropped.
     */
    public void setRemoveBackgroundMonos(ArrayList<String> values) {
        // Earlier entries stay in the list, and null or empty names are skipped before the lookup.
        for (String value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            // Matching is case-sensitive, so "off" is dropped as unknown while "Off" adds Off.
            CopyRemoveBackgroundMono item = CopyRemoveBackgroundMono.fromName(value);
            if (item.name().equals("UnKnown") || item.name().equals("Unknown")) {
                continue;
            }
            this.removeBackgroundMonos.add(item);
        }
    }
}
