package com.obvovan.sdk.remotecopy.validation;

import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;

import java.util.List;

/**
 * Rule: the listed layouts allow only the listed paper sizes.
 */
public class CopyLayoutAndPaperSizeValidation {
    public boolean isValid;
    public List<CopyLayout> layouts;
    public List<CopyPaperSize> paperSizes;

    /** Whether the paper size may be used with the layout. */
    public boolean validation(CopyPaperSize paperSize, CopyLayout layout) {
        // Layouts that are not listed pass with any paper size.
        if (!isValid || layouts == null || !layouts.contains(layout)) {
            return true;
        }
        // For a listed layout, a null paperSizes list allows every size.
        return paperSizes == null || paperSizes.contains(paperSize);
    }
}
