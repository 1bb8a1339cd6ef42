package com.obvovan.sdk.remotecopy.validation;

import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduce;
import com.obvovan.sdk.remotecopy.capability.CopyValueRange;
import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;

import java.util.List;

/**
 * Rule: the listed layouts allow only the listed ways of enlarging and the ratio range.
 */
public class CopyLayoutAndEnlargeReduceValidation {
    public boolean isValid;
    public List<CopyLayout> layouts;
    public List<CopyEnlargeReduceType> enlargeReduceTypes;
    public CopyValueRange ratioRange;

    /**
     * Whether the enlargement may be used with the layout: the listed layouts take only the ways
     * of enlarging that are not listed, and a ratio inside the ratio range.
     */
    public boolean validation(CopyEnlargeReduce enlargeReduce, CopyLayout layout) {
        // The rule passes when it is switched off, has no layouts, does not list this layout, or
        // is given no enlargement.
        if (!isValid || layouts == null || !layouts.contains(layout) || enlargeReduce == null) {
            return true;
        }
        // Listed types are forbidden rather than allowed.
        if (enlargeReduceTypes != null && enlargeReduceTypes.contains(enlargeReduce.enlargeReduceType)) {
            return false;
        }
        // For example, with layouts [Nup_2in1] and range 25..400, ratio 50 passes and ratio 10
        // fails.
        return ratioRange == null || ratioRange.isInRange(enlargeReduce.ratio);
    }
}
