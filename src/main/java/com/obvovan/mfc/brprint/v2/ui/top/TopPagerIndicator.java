package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The page dots under the home and status pagers.
 */
public class TopPagerIndicator extends CirclePageIndicator {

    /**
     * Both constructors are kept so the view can be built in code and inflated from a layout.
     */
    public TopPagerIndicator(Context context) {
        super(context);
    }

    public TopPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
