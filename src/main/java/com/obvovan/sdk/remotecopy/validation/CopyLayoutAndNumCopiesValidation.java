package com.obvovan.sdk.remotecopy.validation;

import com.obvovan.sdk.remotecopy.capability.CopyValueRange;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;

import java.util.List;

/**
 * Rule: copy counts in the range allow only the listed layouts.
 */
public class CopyLayoutAndNumCopiesValidation {
    public boolean isValid;
    public CopyValueRange range;
    public List<CopyLayout> layouts;

    /** Whether the layout may be used with a number of copies in the range. */
    public boolean validation(CopyLayout layout) {
        // range is not read here, so the copy count must be checked against it before this result
        // is applied.
        return !isValid || layouts == null || layouts.contains(layout);
    }
}
