/*
 * Overrides onScrollChanged to report every change of scroll position to one listener. It first
 * calls onScrollStarted, then calls onScrollEnded when the last child's bottom lies inside the
 * visible area.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener when it scrolls and when its end has been reached.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollEndedListener {
        void onScrollStarted(ObservableScrollView view, int l, int t, int oldl, int oldt);

        void onScrollEnded(ObservableScrollView view, int l, int t, int oldl, int oldt);
    }

    private OnScrollEndedListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollEndedListener(OnScrollEndedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // Called on every change, not only when a scroll begins.
        listener.onScrollStarted(this, l, t, oldl, oldt);
        View content = getChildAt(getChildCount() - 1);
        // With a child bottom of 2000, a height of 800 and t of 1200, 2000 - 2000 = 0 counts as
        // the end. With no child at all, the end is reported at once.
        if (content == null || content.getBottom() - (getHeight() + t) <= 0) {
            listener.onScrollEnded(this, l, t, oldl, oldt);
        }
    }
}
