package com.obvovan.mfc.phoenix.serio.types;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * Background removal of a copy, with separate settings for mono and color copies.
 */
public class RemoveBackgroundDetail extends XmlBase {

    @Key("RemoveBackgroundMono")
    private String removeBackgroundMono;

    @Key("RemoveBackgroundColor")
    private String removeBackgroundColor;

    /**
     * Stored as text so that a null argument leaves the element out of the copy command.
     */
    public void setRemoveBackgroundMono(RemoveBackgroundParams value) {
        removeBackgroundMono = value != null ? value.toString() : null;
    }

    /**
     * Color takes Selection3, so UNKNOWN is sent as an empty element.
     */
    public void setRemoveBackgroundColor(Selection3 value) {
        removeBackgroundColor = value != null ? value.toString() : null;
    }
}
