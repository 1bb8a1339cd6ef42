/*
 * Inflates a titled setting box and tints it by whether a value is present. The box starts with a
 * plain light gray fill, and the first setVal call replaces that fill with an enabled or gray
 * drawable and sets the view's enabled flag to match.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class AllSettingBox extends LinearLayout {
    TextView titleView;

    public AllSettingBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        final View root = LayoutInflater.from(c).inflate(R.layout.allsettingbox, this);
        titleView = (TextView) root.findViewById(R.id.allsettingbox_title);
        setBackgroundColor(Color.LTGRAY);
    }

    private void setBackgroundHelper(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * The null check covers a layout that lacks the title id; in that case the title is silently
     * dropped.
     */
    public void setTitle(String str) {
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    /**
     * Only whether the string is empty matters: null or empty disables the box, anything else
     * enables it, and the text itself is never shown.
     */
    public void setVal(String str) {
        if (TextUtils.isEmpty(str)) {
            setDisabledStyle();
        } else {
            setEnabledStyle();
        }
    }

    public void setEnabledStyle() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
        setEnabled(true);
    }

    public void setDisabledStyle() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
        setEnabled(false);
    }
}
