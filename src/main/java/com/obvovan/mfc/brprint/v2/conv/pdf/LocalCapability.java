/*
 * Reports an unlimited size for local conversion, whatever default or type is passed.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;

public class LocalCapability implements ConvertCapability {
    @Override
    public long getCapsSize(long defaultValue, String mimeType) {
        return Long.MAX_VALUE;
    }
}
