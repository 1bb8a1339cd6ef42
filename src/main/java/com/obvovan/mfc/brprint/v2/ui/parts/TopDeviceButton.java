/*
 * Shows the selected device's icon, name and, when one is known, its location on a top-screen
 * button. initViews inflates the layout into this frame and links the base view's pressed state to
 * the three child views. setDevice fills them from a DeviceBase, and onDeviceChanged calls it with
 * each device change it receives.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import validation.Checks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceChangeListener;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ItemCheckListener;

public class TopDeviceButton extends FrameLayout implements DeviceChangeListener {

    private TextView nameView;
    private TextView locationView;
    private ImageView iconView;

    public TopDeviceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public TopDeviceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from the three-argument constructor, to which the two-argument one delegates, so the
     * child views exist before any setter runs.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.top_device_button, this);
        iconView = Checks.checkNotNull(findViewById(R.id.icon), "not found R.id.icon");
        nameView = Checks.checkNotNull(findViewById(R.id.device_name), "not found R.id.device_name");
        locationView = Checks.checkNotNull(findViewById(R.id.location_name), "not found R.id.location_name");

        PressLinkedImageView base = Checks.checkNotNull(findViewById(R.id.top_device_base), "not found R.id.top_device_base");
        // Pressing the base view presses the icon and both labels together, so their pressed-state
        // drawables change as one.
        base.setPressLinkedListener(new ItemCheckListener() {
            @Override
            public void onCheckChanged(View v, boolean isPressed) {
                iconView.setPressed(isPressed);
                nameView.setPressed(isPressed);
                locationView.setPressed(isPressed);
            }
        });
    }

    /**
     * False for null or empty text; text made only of spaces counts as non-empty.
     */
    public boolean isNotEmpty(String text) {
        if(text != null && !text.equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDeviceChanged(DeviceBase dev) {
        setDevice(dev);
        return true;
    }

    /**
     * device must be non-null. A missing thumbnail falls back to a fixed drawable resource id. The
     * location line is shown only when the connector, its device and a non-empty location all
     * exist, and the name is then bottom-aligned; otherwise the location is hidden with GONE and
     * the name is centred vertically.
     */
    public void setDevice(DeviceBase device) {
        Resources res = Checks.requireNonNull(getContext().getResources());
        Drawable icon = device.getThumbnail();
        if(icon == null) {
            icon = res.getDrawable(2131165872);
        }

        setIcon(Checks.requireNonNull(icon));
        setText(device.getFriendlyName());

        if(device.getConnector() != null && device.getConnector().getDevice() != null && isNotEmpty(device.getConnector().getDevice().location)) {
            locationView.setVisibility(VISIBLE);
            nameView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            setLocationText(device.getConnector().getDevice().location);
        } else {
            locationView.setVisibility(GONE);
            nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // Clears any location left over from a previously shown device.
            setLocationText("");
        }
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /**
     * Null becomes an empty string, so the label never shows "null".
     */
    public void setLocationText(CharSequence text) {
        if (text == null || text.length() == 0) {
            text = "";
        }
        locationView.setText(String.valueOf(text));
    }

    /**
     * Null or empty text shows the set_device string resource instead; the replace below removes
     * every case-sensitive occurrence of the keyword.
     */
    public void setText(CharSequence text) {
        if (text == null || text.length() == 0){
            text = getContext().getResources().getString(R.string.set_device);
        }
        // remove vendor keyword
        nameView.setText(String.valueOf(text).replace("Examplecorp",""));
    }

}
