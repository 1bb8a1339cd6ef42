package com.obvovan.mfc.brprint.v2.ui.setup;

import java.io.Serializable;

/**
 * One row of the network list of the wireless setup: a network seen by the device (selectable
 * when the device can join it), or one of the two extra rows ("not found", "enter by hand").
 */
public class SsidInfoShown implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only Network rows with isSelectable set are returned by SelectWiFiActivity. NotFound and
     * Stealth are the extra rows.
     */
    public enum ItemType {
        Network,
        NotFound,
        Stealth,
    }

    /**
     * The object travels in intents as Serializable, so every field type must stay serializable.
     */
    public String ssid;
    public String authMode;
    public String encMode;
    public boolean isSelectable;
    public ItemType itemType;

    /**
     * The four-argument form always makes a Network row.
     */
    public SsidInfoShown(String ssid, String authMode, String encMode, boolean isSelectable) {
        this(ssid, authMode, encMode, isSelectable, ItemType.Network);
    }

    public SsidInfoShown(String ssid, String authMode, String encMode, boolean isSelectable, ItemType itemType) {
        this.ssid = ssid;
        this.authMode = authMode;
        this.encMode = encMode;
        this.isSelectable = isSelectable;
        this.itemType = itemType;
    }
}
