/*
 * Shows a simple dialog with an optional title, message, detail section, two buttons and a
 * checkbox, configured through Builder.build(), which copies the Builder's fields onto a new
 * instance. onCreateView inflates main_error_dialog and makes each part visible only when its text
 * or resource id is set. Each button click first calls dismiss, which goes through
 * ManagedDialogFragment, and then reports the button and the checkbox state to the ButtonListener.
 * Ticking the checkbox disables the negative button.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import static validation.Checks.requireNonNull;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

/**
 * Dialog fragment for simple dialog.
 * # How to Use
 * 1. Create "Builder" and set data you want to show and set callback instance.
 * 2. Call "Builder.build()" and get "MessageDialogFragment" instance.
 *     Call "MessageDialogFragment.show(manager, tag)".
 */
public class MessageDialogFragment extends ManagedDialogFragment {

    public interface ButtonListener {
        /**
         * Called when clicked buttons in this dialog.
         * @param dialog the instance of this dialog.
         * @param which the id of button clicked. The button id is which referenced in {@link android.content.DialogInterface DialogInterface.BUTTON1} and {@link android.content.DialogInterface DialogInterface.BUTTON2}.
         * @param checked the checked status of checkbox for all status in this dialog.
         */
        public void onButtonClicked(final DialogFragment dialog, final int which, final boolean checked);
    }

    /**
     * -1 marks an unset resource id. onCreateView applies each id after its matching text, so when
     * both are set the resource wins.
     */
    private int titleResId = -1;
    private int messageResId = -1;
    private int detailResId = -1;
    private int positiveResId = -1;
    private int negativeResId = -1;
    /**
     * Text values are applied only when TextUtils.isEmpty is false, so null and "" both leave the
     * view as inflated.
     */
    private String titleText;
    private String messageText;
    private String detailText;
    private String positiveText;
    private String negativeText;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout detailLayout;
    private TextView detailView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * May stay null, in which case a click only dismisses.
     */
    private ButtonListener listener = null;
    private CheckBox checkBox;

    /**
     * Collects settings and copies them onto a fresh fragment in build(). The Builder can be
     * reused; each build() returns a new instance that shares the same listener.
     */
    public static class Builder {
        private int titleResId = -1;
        private int messageResId = -1;
        private int detailResId = -1;
        private int positiveResId = -1;
        private int negativeResId = -1;
        private String titleText;
        private String messageText;
        private String detailText;
        private String positiveText;
        private String negativeText;
        private ButtonListener listener;
        /**
         * Defaults to false, so a built dialog is not cancelable unless setCancelable(true) is
         * called on the Builder.
         */
        private boolean cancelable;

        /**
         * The fragment is created with the no-argument constructor and its fields are set
         * directly; setArguments is not called, so these values live only in the instance.
         */
        public MessageDialogFragment build() {
            final MessageDialogFragment instance = new MessageDialogFragment();
            instance.titleText = this.titleText;
            instance.titleResId = this.titleResId;
            instance.messageText = this.messageText;
            instance.messageResId = this.messageResId;
            instance.messageText = this.messageText;
            instance.detailText = this.detailText;
            instance.detailResId = this.detailResId;
            instance.positiveText = this.positiveText;
            instance.positiveResId = this.positiveResId;
            instance.negativeText = this.negativeText;
            instance.negativeResId = this.negativeResId;
            instance.listener = this.listener;
            instance.setCancelable(cancelable);
            return instance;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDetailResId(final int detailResId) {
            this.detailResId = detailResId;
            return this;
        }

        public Builder setMessageResId(final int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setPositiveResId(final int positiveResId) {
            this.positiveResId = positiveResId;
            return this;
        }

        public Builder setListener(final ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setNegativeResId(final int negativeResId) {
            this.negativeResId = negativeResId;
            return this;
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned unattached and the fragment machinery
        // adds it.
        final View v = inflater.inflate(R.layout.main_error_dialog, container, false);
        titleView = v.findViewById(R.id.message_dialog_title);
        messageView = v.findViewById(R.id.message_dialog_message);
        detailView = v.findViewById(R.id.message_dialog_detail);
        checkBox = v.findViewById(R.id.message_checkbox);
        detailLayout = v.findViewById(R.id.message_dialog_detail_root);
        positiveButton = v.findViewById(R.id.message_dialog_positive);
        negativeButton = v.findViewById(R.id.message_dialog_negative);

        // Text comes first and the resource id second for every part. For example, with titleText
        // "Hi" and a titleResId set, the title view ends up showing the resource string.
        if (!TextUtils.isEmpty(titleText)) {
            requireNonNull(titleView).setText(titleText);
            requireNonNull(titleView).setVisibility(View.VISIBLE);
        }
        if (titleResId != -1) {
            requireNonNull(titleView).setText(titleResId);
            requireNonNull(titleView).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(messageText)) {
            requireNonNull(messageView).setText(messageText);
            requireNonNull(messageView).setVisibility(View.VISIBLE);
        }
        if (messageResId != -1) {
            requireNonNull(messageView).setText(messageResId);
            requireNonNull(messageView).setVisibility(View.VISIBLE);
        }
        // The detail needs both its text view and its surrounding layout made visible to appear.
        if (!TextUtils.isEmpty(detailText)) {
            requireNonNull(detailView).setText(detailText);
            requireNonNull(detailView).setVisibility(View.VISIBLE);
            requireNonNull(detailLayout).setVisibility(View.VISIBLE);
        }
        if (detailResId != -1) {
            requireNonNull(detailView).setText(detailResId);
            requireNonNull(detailView).setVisibility(View.VISIBLE);
            requireNonNull(detailLayout).setVisibility(View.VISIBLE);
        }
        // A button becomes visible only when it gets a label from either text or a resource id.
        if (!TextUtils.isEmpty(positiveText)) {
            requireNonNull(positiveButton).setText(positiveText);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }
        if (positiveResId != -1) {
            requireNonNull(positiveButton).setText(positiveResId);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            requireNonNull(negativeButton).setText(negativeText);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }
        if (negativeResId != -1) {
            requireNonNull(negativeButton).setText(negativeResId);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }
        // The positive button reports DialogInterface.BUTTON2 and the negative one BUTTON1, each
        // with the checkbox state at click time.
        requireNonNull(positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // dismiss comes before the listener. Through a DialogFragmentManager the real
                // dismissal is only queued, so the listener runs while the dialog is still
                // showing.
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(MessageDialogFragment.this, DialogInterface.BUTTON2, requireNonNull(checkBox).isChecked());
                }
            }
        });
        requireNonNull(negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(MessageDialogFragment.this, DialogInterface.BUTTON1, requireNonNull(checkBox).isChecked());
                }
            }
        });
        // Checking the box disables the negative button, and unchecking it enables the button
        // again; the checkbox's own visibility is left to the layout.
        requireNonNull(checkBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                requireNonNull(negativeButton).setEnabled(!isChecked);
            }
        });
        return v;
    }

}
