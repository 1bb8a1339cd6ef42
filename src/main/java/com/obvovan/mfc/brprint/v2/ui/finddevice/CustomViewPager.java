package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The device search pager. Its pages are changed by the tabs and by the pages themselves (the
 * help page leads to the network and Wi-Fi Direct pages, which have no tab), so swiping does not
 * change the page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the child pages, so their buttons and lists
        // keep working.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No drag is ever consumed, so only setCurrentItem calls change the page.
        return false;
    }
}
