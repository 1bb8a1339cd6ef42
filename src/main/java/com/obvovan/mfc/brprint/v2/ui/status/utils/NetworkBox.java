/*
 * Shows the connection and alert status of the printer in one box. The box holds a status name, an
 * icon, a scrolling message and a background color, or a firmware-update panel in place of the
 * details. The public entry points reduce their input to one CurrentStatus value and pass it, with
 * an optional message, to applyStatus. applyStatus resets the shared layout visibilities and then
 * applies that state. The status-shown listener is called only when a firmware update that has not
 * yet been shown takes over the box.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

public class NetworkBox extends RelativeLayout {

    private TextView messageText;
    private TextView statusText;
    private ImageView statusIcon;
    private LinearLayout primaryLayout;
    private LinearLayout secondaryLayout;
    private RelativeLayout firmwareLayout;
    private LinearLayout detailLayout;
    private StatusShowsListener statusShowsListener;

    public NetworkBox(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    private void initView(Context c) {
        final LayoutInflater inflater = LayoutInflater.from(c);
        final View root = inflater.inflate(R.layout.networkbox, this);

        messageText = (TextView) root.findViewById(R.id.networkbox_message);
        // The selected state is what lets a TextView marquee run without focus, if the layout sets
        // marquee ellipsizing.
        messageText.setSelected(true);
        statusText = (TextView) root.findViewById(R.id.networkbox_status_name);
        statusIcon = (ImageView) root.findViewById(R.id.networkbox_icon);
        primaryLayout = (LinearLayout) root.findViewById(R.id.mainstatus_networkbox_primary);
        secondaryLayout = (LinearLayout) root.findViewById(R.id.networkbox_secondary);
        firmwareLayout = (RelativeLayout) root.findViewById(R.id.mainstatus_networkbox_firmwarelayout);
        detailLayout = (LinearLayout) root.findViewById(R.id.networkbox_detaillayout);

        setBackgroundColor(Color.WHITE);
    }

    private void setBackgroundHelper(Drawable drawable) {
        setBackground(drawable);
    }

    public void showNoDevice() {
        applyStatus(CurrentStatus.nodevice, null);
    }

    public void showOffline() {
        applyStatus(CurrentStatus.offline, null);
    }

    /**
     * The alert code takes priority, and the device status is consulted only when no alert is
     * given; with both null, the box keeps its current state.
     */
    public void updateStatus(final AlertCodeEnum alertCode, final OidFactory.DeviceStatus devStatus, final String message, FirmVersionUpdateInfo firmVersionUpdateInfo) {
        if (alertCode != null) {
            updateStatusByAlert(alertCode, message, firmVersionUpdateInfo);
        } else if (devStatus != null) {
            applyStatus(CurrentStatus.online, null);
        }
    }

    private void updateStatusByAlert(AlertCodeEnum alertCode, String message, FirmVersionUpdateInfo fImpl) {
        if (alertCode != null) {
            // Offline is checked before the firmware notice, so an unreachable device never shows
            // the update panel.
            if (alertCode.equals(AlertCodeEnum.Offline)) {
                applyStatus(CurrentStatus.offline, null);
                return;
            }

            // An update that has not yet been shown overrides any alert type, including errors,
            // and the listener is told about it; an update that was already shown appears again
            // only for status type 2.
            if (fImpl != null && fImpl.isFirmVersionHasUpdate() && !fImpl.isHasFirmUpdateStatusAlreadyShows()) {
                applyStatus(CurrentStatus.firmwarenew, null);
                if (statusShowsListener != null)
                    statusShowsListener.onStatusShown();
                return;
            }

            // Type 2 maps to the firmware panel or to online, type 3 maps to warning and any other
            // value maps to error; only warning and error carry the message.
            switch (alertCode.getStatusType()) {
                default:
                    applyStatus(CurrentStatus.error, message);
                    break;
                case 2:
                    if (fImpl != null && fImpl.isFirmVersionHasUpdate()) {
                        applyStatus(CurrentStatus.firmwarenew, null);
                    } else {
                        applyStatus(CurrentStatus.online, null);
                    }
                    break;
                case 3:
                    applyStatus(CurrentStatus.warning, message);
                    break;
            }
        }
    }

    private enum CurrentStatus {
        offline,
        online,
        warning,
        error,
        nodevice,
        firmwarenew,
        unknown
    }

    public void applyStatus(CurrentStatus st, String message) {
        // Each view reference is passed through checkNotNull before use and held in a local of the
        // same name.
        LinearLayout primaryLayout = checkNotNull(this.primaryLayout);
        LinearLayout secondaryLayout = checkNotNull(this.secondaryLayout);
        TextView statusText = checkNotNull(this.statusText);
        TextView messageText = checkNotNull(this.messageText);
        ImageView statusIcon = checkNotNull(this.statusIcon);
        RelativeLayout firmLayout = checkNotNull(this.firmwareLayout);
        LinearLayout detailLayout = checkNotNull(this.detailLayout);

        // A null message becomes empty so the comparison below works and the previous text is
        // cleared.
        if (null == message) {
            message = "";
        }

        // These defaults are reset on every call so one state's hidden panels never carry over;
        // the offline text remains for the nodevice, firmwarenew and unknown states, which do not
        // set their own text.
        String statusStr = getContext().getResources().getString(R.string.mainstatus_offline);
        firmLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);

        primaryLayout.setVisibility(View.VISIBLE);
        secondaryLayout.setVisibility(View.VISIBLE);
        switch (st) {
            case online:
                statusStr = getContext().getResources().getString(R.string.mainstatus_online);
                statusIcon.setImageResource(R.drawable.printer_ic_white);
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer));
                break;

            case offline:
                statusStr = getContext().getResources().getString(R.string.mainstatus_offline);
                statusIcon.setImageResource(R.drawable.printer_ic_gray);
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
                break;

            case warning:
                statusStr = getContext().getResources().getString(R.string.mainstatus_warning);
                statusIcon.setImageResource(R.drawable.error_ic);
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_orange));
                break;

            case error:
                statusStr = getContext().getResources().getString(R.string.mainstatus_error);
                statusIcon.setImageResource(R.drawable.printer_ic_red);
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_red));
                break;

            // No-device hides both detail rows and leaves the icon unchanged.
            case nodevice:
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_gray));
                primaryLayout.setVisibility(View.GONE);
                secondaryLayout.setVisibility(View.GONE);
                break;

            // The firmware panel replaces the detail area; its click listener comes from
            // setOnClickListenerToFirmwareUpdate.
            case firmwarenew:
                setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.immobilizer_black));
                firmLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 再取得時に同じメッセージだったら更新しないようにする
        if (!message.equals(messageText.getText().toString())) {
            messageText.setText(message);
        }

        statusText.setText(statusStr);
    }

    /**
     * The listener sits on the firmware panel, which is visible only in the firmwarenew state.
     */
    public void setOnClickListenerToFirmwareUpdate(View.OnClickListener listener) {
        if (firmwareLayout != null) {
            firmwareLayout.setOnClickListener(listener);
        }
    }

    /**
     * Callback fired on each call that shows a firmware update not yet shown.
     */
    public interface StatusShowsListener {
        void onStatusShown();
    }

    public void setOnStatusShowsListener(StatusShowsListener statusShowsListener) {
        this.statusShowsListener = statusShowsListener;
    }
}
