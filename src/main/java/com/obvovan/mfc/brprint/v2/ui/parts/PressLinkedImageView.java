/*
 * An ImageView with the same pressed-state report as PressLinkedButton: each real change of the
 * pressed state goes to the ItemCheckListener with this view and the new state.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvovan.mfc.brprint.v2.ui.parts.print.ItemCheckListener;

/**
 * An image that reports each change of its pressed state, so that views beside it can show the
 * same state.
 */
public class PressLinkedImageView extends ImageView {

    private ItemCheckListener pressLinkedListener;

    public PressLinkedImageView(Context context) {
        super(context);
    }

    public PressLinkedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressLinkedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPressLinkedListener(ItemCheckListener listener) {
        this.pressLinkedListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Taken before super changes the state; a call that repeats the current value is not
        // passed on.
        final boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        // The listener is optional; when none is set, the press behaves as on a plain ImageView.
        if (changed && pressLinkedListener != null) {
            pressLinkedListener.onCheckChanged(this, pressed);
        }
    }
}
