/*
 * Wraps the conversion service's capability JSON, reading the size limit and page count with the
 * caller's default when a key is missing or not numeric.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import org.json.JSONObject;

import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;

public class CloudCapability implements ConvertCapability {
    private JSONObject json;

    public CloudCapability(final JSONObject json) {
        this.json = json;
    }

    @Override
    public long getCapsSize(final long defaultValue, final String mimeType) {
        return json.optLong("maxSize", defaultValue);
    }

    public int getPageCount(final int defaultValue, final String mimeType) {
        return json.optInt("pageCount", defaultValue);
    }
}
