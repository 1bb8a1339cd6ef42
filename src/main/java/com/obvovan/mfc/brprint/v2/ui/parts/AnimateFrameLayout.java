/*
 * Shows and hides the panel with a 200 ms alpha fade, with VISIBLE as open and anything else as
 * closed. open and close do nothing when the panel is already in that state, and toggle picks
 * whichever of the two applies.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * A panel that opens and closes with a short fade; closed means GONE.
 */
public class AnimateFrameLayout extends FrameLayout {
    /**
     * The length of both fades, in milliseconds.
     */
    private static final long DURATION_MS = 200;

    public AnimateFrameLayout(Context context) {
        super(context);
    }

    public AnimateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * INVISIBLE also counts as closed, so open on an INVISIBLE panel shows it with the fade.
     */
    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    public void open() {
        if (isOpened()) {
            return;
        }
        // The panel is made visible before the fade starts, so the fade-in is drawn.
        setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(DURATION_MS);
        startAnimation(fadeIn);
    }

    public void close() {
        if (!isOpened()) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(DURATION_MS);
        startAnimation(fadeOut);
        setVisibility(View.GONE);
    }

    public void toggle() {
        if (isOpened()) {
            close();
        } else {
            open();
        }
    }
}
