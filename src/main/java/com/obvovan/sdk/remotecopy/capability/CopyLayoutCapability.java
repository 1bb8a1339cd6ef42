package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;

/**
 * The layouts a device offers and the one chosen.
 */
public class CopyLayoutCapability {
    public ArrayList<CopyLayout> layouts = new ArrayList<>();
    public CopyLayout layout = CopyLayout.Normal;

    /**
     * Appends the device's names to the list; blank names and names that map to no known value
     * are dropped.
     */
    public void setLayouts(ArrayList<String> values) {
        // Values are added to the earlier ones, not put in their place. For example, "2in1" adds
        // Nup_2in1, and an unrecognised name such as "3in1" is skipped.
        for (String value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            CopyLayout item = CopyLayout.fromName(value);
            if (item.name().equals("UnKnown") || item.name().equals("Unknown")) {
                continue;
            }
            this.layouts.add(item);
        }
    }
}
