/*
 * Shows a dialog saying the device changed, in one of two layouts picked by isShowCloseBtn, and
 * reports button presses to the hosting activity rather than to a stored listener. The message and
 * layout flag survive recreation through the saved-state Bundle, while the dismiss listener lives
 * only in a field. onClick maps button ids to BUTTON_INFORMATION or BUTTON_SUPPORTLIST. Closing
 * runs through onDismiss, which notifies the dismiss listener after the framework's own handling.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class DeviceChangedDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Codes passed as which to OnClickListener.onClick: BUTTON_INFORMATION for button_1 in the
     * information layout, BUTTON_SUPPORTLIST for button_2 in either layout.
     */
    public static final int BUTTON_INFORMATION = -1;

    public static final int BUTTON_SUPPORTLIST = -2;

    private String message;

    private boolean isShowCloseBtn;

    private OnDismissListener onDismissListener;

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_IS_SHOW_CLOSE_BTN = "isShowCloseBtn";

    public DeviceChangedDialogFragment() {
        super();
    }

    public DeviceChangedDialogFragment(final String message, final boolean isShowCloseBtn) {
        super();
        this.message = message;
        this.isShowCloseBtn = isShowCloseBtn;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // On recreation the saved values replace whatever the constructor set, since the empty
        // constructor leaves both unset.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString(KEY_MESSAGE);
            isShowCloseBtn = savedInstanceState.getBoolean(KEY_IS_SHOW_CLOSE_BTN);
        }
        this.getDialog().requestWindowFeature(1);
        View view;
        // In the close-button layout button_1 only closes the dialog; in the information layout it
        // is reported as BUTTON_INFORMATION, and the cancel image closes instead.
        if (isShowCloseBtn) {
            view = inflater.inflate(R.layout.device_changed_dialog_item, container);
            ((Button) view.findViewById(R.id.button_1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismissAllowingStateLoss();
                }
            });
        } else {
            view = inflater.inflate(R.layout.device_changed_dialog_information_item, container);
            final Button btn1 = (Button) view.findViewById(R.id.button_1);
            final ImageButton btnCancel = (ImageButton) view.findViewById(R.id.dialog_cancel_button);
            btn1.setOnClickListener(this);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        final TextView messageView = ((TextView) view.findViewById(R.id.dialog_message));
        // A null message keeps the text the layout defines.
        if (message != null) {
            messageView.setText(message);
        }

        ((Button) view.findViewById(R.id.button_2)).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touches outside never dismiss; in the information layout the window background is
        // replaced by color 0, which is fully transparent.
        this.getDialog().setCanceledOnTouchOutside(false);
        if (!isShowCloseBtn) {
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, message);
        outState.putBoolean(KEY_IS_SHOW_CLOSE_BTN, isShowCloseBtn);
    }

    public static interface OnClickListener {
        void onClick(DeviceChangedDialogFragment dialog, int which);
    }

    public static interface OnDismissListener {
        void onDismiss(DeviceChangedDialogFragment dialog);
    }

    /**
     * Null is refused with a NullPointerException; the listener is not saved, so it must be set
     * again after recreation.
     */
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        if (onDismissListener == null) {
            throw new NullPointerException("onDismissListener");
        }
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onClick(final View v) {

        final FragmentActivity activity;
        activity = getActivity();
        // Clicks are dropped unless the hosting activity implements this class's OnClickListener;
        // the dialog stays open after reporting.
        if (activity == null || !(activity instanceof OnClickListener)) {
            return;
        }
        final OnClickListener listener = (OnClickListener) activity;
        switch (v.getId()) {
            case R.id.button_1:
                listener.onClick(this, BUTTON_INFORMATION);
                break;

            case R.id.button_2:
                listener.onClick(this, BUTTON_SUPPORTLIST);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional here, unlike in the setter, and is called after the framework's
        // own dismissal handling.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

}
