/*
 * Reports no conversion size limit: both methods ignore their arguments and return the largest
 * long or int.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;

public class LimitlessProvider implements ConvertCapability {
    @Override
    public long getCapsSize(long defaultSize, String deviceId) {
        return Long.MAX_VALUE;
    }

    public int intLimitFor(int defaultSize, String deviceId) {
        return Integer.MAX_VALUE;
    }
}
