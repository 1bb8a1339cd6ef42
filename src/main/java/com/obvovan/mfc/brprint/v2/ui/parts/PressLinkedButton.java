/*
 * A Button that calls its ItemCheckListener's onCheckChanged only when its pressed state actually
 * changes, passing itself and the new state, so that a linked view can mirror the press.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvovan.mfc.brprint.v2.ui.parts.print.ItemCheckListener;

/**
 * A button that reports each change of its pressed state, so that views beside it can show the
 * same state.
 */
public class PressLinkedButton extends Button {

    private ItemCheckListener pressLinkedListener;

    public PressLinkedButton(Context context) {
        super(context);
    }

    public PressLinkedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressLinkedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPressLinkedListener(ItemCheckListener listener) {
        this.pressLinkedListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Compared before super updates the state, so repeated setPressed calls with an unchanged
        // value report nothing.
        final boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        // Without a listener the press still works as usual; only the report is skipped.
        if (changed && pressLinkedListener != null) {
            pressLinkedListener.onCheckChanged(this, pressed);
        }
    }
}
