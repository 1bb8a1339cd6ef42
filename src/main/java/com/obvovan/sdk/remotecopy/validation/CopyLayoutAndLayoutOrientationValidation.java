package com.obvovan.sdk.remotecopy.validation;

import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;

import java.util.List;

/**
 * Rule: the listed layouts allow only the listed orientations.
 */
public class CopyLayoutAndLayoutOrientationValidation {
    public boolean isValid;
    public List<CopyLayout> layouts;
    public List<CopyLayoutOrientation> orientations;

    /** Whether the orientation may be used with the layout. */
    public boolean isValid(CopyLayout layout, CopyLayoutOrientation orientation) {
        // Layouts that are not listed accept any orientation.
        if (!isValid || layouts == null || !layouts.contains(layout)) {
            return true;
        }
        // A null orientation list allows every orientation. With [Landscape], a listed layout in
        // Portrait fails.
        return orientations == null || orientations.contains(orientation);
    }
}
