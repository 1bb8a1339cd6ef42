package com.obvovan.mfc.brprint;

/**
 * Attribute sets the app's own views read with obtainStyledAttributes, kept outside the generated
 * R. An index into an array is the case label the reading view switches on.
 */
public final class AppStyleables {

    /**
     * TopFuncButton: 0 clickable, 1 enabled, 2 focusable. The view also handles 3 namePosition
     * and 4 offsetPercent, which no layout sets, so they have no attribute here.
     */
    public static final int[] TopFuncButton = {
            android.R.attr.clickable,
            android.R.attr.enabled,
            android.R.attr.focusable,
    };

    private AppStyleables() {
    }
}
