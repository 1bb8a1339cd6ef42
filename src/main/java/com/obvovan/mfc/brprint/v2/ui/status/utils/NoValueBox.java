/*
 * Inflates a box with a title and an optional arrow that is shown only while an alert is abnormal.
 * setVisibleByAlert controls visibility and, when showing the box, applies the enabled style.
 * setDisabledStyle and setShowArrowIcon are separate calls whose effects the alert path does not
 * undo, apart from the style it applies when showing.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import static validation.Checks.checkNotNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class NoValueBox extends LinearLayout {
    ImageView arrowIcon;
    TextView titleText;

    public NoValueBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        final LayoutInflater inflater = LayoutInflater.from(c);
        final View root = inflater.inflate(R.layout.novaluebox, this);

        titleText = (TextView) root.findViewById(R.id.novaluebox_valtext);
        arrowIcon = (ImageView) root.findViewById(R.id.novaluebox_arrow);

        setBackgroundColor(Color.LTGRAY);
    }

    private void setBackgroundHelper(Drawable drawable) {
        setBackground(drawable);
    }

    public void setTitle(String str) {
        if (titleText != null) {
            titleText.setText(str);
        }
    }

    /**
     * The alert code must be non-null. A normal alert hides the box without touching its style, so
     * a box greyed by setDisabledStyle stays grey until it is next shown.
     */
    public void setVisibleByAlert(AlertCodeEnum alertCode) {
        if (alertCode.isAbnormal()) {
            setVisibility(View.VISIBLE);
            setEnabledStyle();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setEnabledStyle() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
        setEnabled(true);
    }

    public void setShowArrowIcon(boolean showIcon) {
        // Hiding uses GONE, so the arrow frees its space in the row.
        checkNotNull(arrowIcon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }

    public void setDisabledStyle() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
        setEnabled(false);
    }
}
