package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells the width of its whole content, so a page can be captured as one image.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width of the whole page content in view pixels.
     */
    public int getContentWidth() {
        // computeHorizontalScrollRange is protected in View; this exposes it. The value is the
        // full content width, not just the visible part.
        return computeHorizontalScrollRange();
    }
}
