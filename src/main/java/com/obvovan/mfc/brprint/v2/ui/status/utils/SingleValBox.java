/*
 * Inflates a box showing a title and a value, with a gray background for a missing value and the
 * normal drawable otherwise.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class SingleValBox extends LinearLayout {

    TextView valueText;
    TextView titleText;

    public SingleValBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        final LayoutInflater inflater = LayoutInflater.from(c);
        final View root = inflater.inflate(R.layout.singlevaluebox, this);

        // The value is written to the singlevaluebox_title view and the title to the
        // singlevaluebox_sutitle view.
        valueText = (TextView) root.findViewById(R.id.singlevaluebox_title);
        titleText = (TextView) root.findViewById(R.id.singlevaluebox_sutitle);

        // The box stays plain light gray until the first setVal swaps in a drawable.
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
     * A null or empty value only changes the background and leaves the last value text visible;
     * the enabled flag is never changed here, unlike in the other boxes.
     */
    public void setVal(String vt) {
        if (vt == null || vt.equals("")) {
            setDisabledBackground();
        } else {
            setEnabledBackground();
            if (valueText != null)
                valueText.setText(vt);
        }
    }

    public void setEnabledBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
    }

    public void setDisabledBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
    }
}
