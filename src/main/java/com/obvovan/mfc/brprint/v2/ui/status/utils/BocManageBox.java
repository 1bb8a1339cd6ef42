/*
 * Builds a horizontal icon-and-text box whose icon depends on the device region and whose
 * background is the normal enabled drawable. Construction inflates the shared icon-box layout into
 * this view, picks the icon and applies the background, and setDisplayText then reapplies that
 * background with each new label.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;

public class BocManageBox extends LinearLayout {
    private ImageView iconView;
    private TextView displayText;

    public BocManageBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The box wraps its content in both directions.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final LayoutInflater inflater = LayoutInflater.from(c);
        final View root = inflater.inflate(R.layout.mainstatus_boxicon, this);

        iconView = (ImageView) root.findViewById(R.id.mainstatus_boxicon_icon);
        // The US check comes first, so a US device gets its own icon even if the teaser check
        // would also pass; when neither holds, the icon keeps whatever the layout defines.
        if (TeaserPageHelper.isUnitedStates()) {
            iconView.setImageResource(R.drawable.bocmanagement);
        } else if (TeaserPageHelper.isTeaserCountrySupported()) {
            iconView.setImageResource(R.drawable.brothermobileapps_manage);
        }
        displayText = (TextView) root.findViewById(R.id.mainstatus_boxicon_text);

        resetBackground();
    }

    private void setBackgroundHelper(Drawable drawable) {
        this.setBackground(drawable);
    }

    public void resetBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
    }

    /**
     * If the layout had no text view, nothing happens, not even the background reset.
     */
    public void setDisplayText(String text) {
        if (displayText != null) {
            resetBackground();
            displayText.setText(text);
        }
    }
}
