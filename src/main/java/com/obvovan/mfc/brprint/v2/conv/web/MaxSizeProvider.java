/*
 * Reports no upload limits: both methods ignore the requested limit and MIME type and return their
 * type's maximum value.
 */
package com.obvovan.mfc.brprint.v2.conv.web;

import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;

/**
 * upload属性を提供する<br />
 * 無制限
 */
public class MaxSizeProvider implements ConvertCapability {

    @Override
    public long getCapsSize(long limit, String mimeType) {
        return Long.MAX_VALUE;
    }

    public int getMaxCount(int limit, String mimeType) {
        return Integer.MAX_VALUE;
    }
}
