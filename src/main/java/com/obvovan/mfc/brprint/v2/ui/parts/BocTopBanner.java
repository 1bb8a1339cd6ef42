/*
 * Builds the banner in code: a horizontal row on a dark blue background with 8dp padding, holding
 * a text that takes the remaining width and a close mark at the end. The caller supplies the text
 * and both click listeners; the banner does nothing on a click by itself.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's service banner: a line of text that opens the service page, and a close
 * button.
 */
public class BocTopBanner extends LinearLayout {

    private final TextView displayTextView;
    private final TextView closeView;

    public BocTopBanner(Context context) {
        this(context, null);
    }

    public BocTopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
        // 8dp converted to pixels for this screen's density (for example, 16 px at density 2.0),
        // used for all four sides and for the gap before the close mark.
        final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        displayTextView = new TextView(context);
        displayTextView.setTextColor(Color.WHITE);
        // A width of 0 with weight 1 makes the text fill whatever space the close mark leaves, so
        // the close mark keeps its place at the end.
        addView(displayTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeView = new TextView(context);
        // A multiplication sign serves as the close glyph; the content description gives screen
        // readers a word for it.
        closeView.setText("\u00D7");
        closeView.setContentDescription("Close");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setPadding(pad, 0, 0, 0);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDisplayText(String text) {
        displayTextView.setText(text);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * The name is used as it stands by callers.
     */
    public void setDiplayTextClickListener(View.OnClickListener listener) {
        displayTextView.setOnClickListener(listener);
    }
}
