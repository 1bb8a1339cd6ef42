package com.obvovan.mfc.brprint.v2.conv.pdf;

import org.json.JSONObject;

/**
 * The PDF conversion service's limits, read from its capability JSON (see CloudCapability).
 */
public class PdfCapability extends CloudCapability {

    /**
     * Keeps no state of its own; everything is read by CloudCapability from the JSON.
     */
    public PdfCapability(final JSONObject json) {
        super(json);
    }
}
