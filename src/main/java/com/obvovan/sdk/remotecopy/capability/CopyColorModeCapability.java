package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;

/**
 * The colour modes a device offers and the one chosen.
 */
public class CopyColorModeCapability {
    public ArrayList<CopyColorMode> colorModes = new ArrayList<>();
    public CopyColorMode colorMode = CopyColorMode.Mono;

    /**
     * Appends the device's names to the list; blank names and names that map to no known value
     * are dropped.
     */
    public void setColorModes(ArrayList<String> values) {
        // A null list throws NullPointerException. Earlier entries are kept, so calling this twice
        // can add the same mode twice.
        for (String value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            CopyColorMode item = CopyColorMode.fromName(value);
            // Both spellings are tested because this enum falls back to Unknown while the other
            // copy enums use UnKnown.
            if (item.name().equals("UnKnown") || item.name().equals("Unknown")) {
                continue;
            }
            this.colorModes.add(item);
        }
    }
}
