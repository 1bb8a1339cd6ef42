/*
 * Shows the device firmware version in a box and, when an update exists, an update notice that can
 * be tapped. setFirmVer picks the enabled or disabled style. setFirmVerAvaliable shows or hides
 * the notice and sets clickability. setOnClickListenerToFirmwareUpdate attaches a listener only if
 * the box is enabled at that moment, so it has to follow setFirmVer.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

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
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;

public class FirmVerBox extends LinearLayout {

    TextView versionText;

    private TextView updateText;
    private ImageView updateIcon;
    private LinearLayout updateLayout;
    private Context context;

    public FirmVerBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context context) {
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.firmwarebox, this);

        versionText = (TextView) root.findViewById(R.id.firmbox_version);
        updateText = (TextView) root.findViewById(R.id.firmbox_update);
        updateLayout = (LinearLayout) root.findViewById(R.id.mainstatus_firm_updatetext);
        updateIcon = (ImageView) root.findViewById(R.id.mainstatus_firm_newicon);

        setBackgroundColor(Color.LTGRAY);
    }

    private void setBackgroundHelper(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * A null or empty version greys the box but leaves the previous version text in place;
     * otherwise the text is the input prefixed with Ver. and a space.
     */
    public void setFirmVer(String str) {
        if (str == null || str.equals("")) {
            setDisabledStyle();
        } else {
            setEnabledStyle();
            if (versionText != null)
                versionText.setText("Ver. " + str);
        }
    }

    public void setFirmVer(WifiDevice device) {
        setDisabledStyle();
    }

    /**
     * The hidden branch leaves the update text as it was, since the whole layout is gone.
     */
    public void setFirmVerAvaliable(boolean bo) {
        if (bo) {
            updateLayout.setVisibility(View.VISIBLE);
            updateIcon.setVisibility(View.VISIBLE);
            updateText.setText(context.getResources().getString(R.string.mainstatus_firmversion_update));
            setClickable(true);
        } else {
            updateLayout.setVisibility(View.GONE);
            updateIcon.setVisibility(View.GONE);
            setClickable(false);
        }
    }

    /**
     * Attaching a listener through View, even a null one, marks the view clickable, so a later
     * setFirmVerAvaliable(false) is what turns taps off again.
     */
    public void setOnClickListenerToFirmwareUpdate(View.OnClickListener listener) {
        if (isEnabled()) {
            setOnClickListener(listener);
        } else {
            setOnClickListener(null);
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
