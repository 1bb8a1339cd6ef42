/*
 * Shows an ink guidance box in one of three display states and switches its background between an
 * enabled and a gray drawable. Construction inflates the layout, keeps the icon and the guidance
 * area, and starts with the enabled background. setGuidanceState then picks the icon and which
 * parts are visible, and the background methods work independently of that state.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvovan.mfc.brprint.R;

public class InkGuidanceBox extends LinearLayout {
    private ImageView iconView;
    private RelativeLayout container;

    public InkGuidanceBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        final LayoutInflater inflater = LayoutInflater.from(c);
        final View root = inflater.inflate(R.layout.ink_guidance, this);

        iconView = (ImageView) root.findViewById(R.id.ink_guide_icon);
        container = (RelativeLayout) root.findViewById(R.id.ink_guide_area);

        setEnabledBackground();
    }

    private void setBackgroundHelper(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * 無効時の背景設定
     */
    public void setDisabledBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
    }

    /**
     * 有効時の背景設定
     */
    public void setEnabledBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
    }

    /**
     * Shows the guidance area for state 0, only the icon for state 1 and hides the box otherwise.
     *
     * @param aStatus
     */
    public void setGuidanceState(int aStatus) {

        // Any state other than 0 or 1, including negative values, hides the whole box but leaves
        // the icon and area as the last visible state set them; a later 0 or 1 call restores them
        // with fresh values.
        switch (aStatus) {

            case 0:
                iconView.setImageResource(R.drawable.ink_gray);
                container.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                break;
            case 1:
                iconView.setImageResource(R.drawable.inkor_ink);
                container.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
