/*
 * Shows a dialog built from up to four content parts (a title, a message, an image and a body
 * text) plus a positive and a negative button. MessageDialogBuilder gathers the settings, and
 * build() copies them into a new MessageDialog. onCreateView makes a part visible only when its
 * string or drawable is set or its resource id is not -1. Either button dismisses the dialog and
 * then tells the MessageDialogListener which button was pressed.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import static validation.Checks.requireNonNull;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends ManagedDialogFragment {

    /**
     * -1 means unset for every *Res field here; onCreateView compares each one against -1 before
     * passing it to a view.
     */
    private int titleRes = -1;

    private int messageRes = -1;

    private int imageRes = -1;

    private int bodyRes = -1;

    private int positiveTextRes = -1;

    private int negativeTextRes = -1;

    private TextView titleView;

    private TextView messageView;

    private ImageView imageView;

    private TextView bodyView;

    private Button positiveButton;

    private Button negativeButton;

    private String title;

    private String message;

    /**
     * A drawable given directly. imageRes is applied after it in onCreateView, so it replaces this
     * drawable when both are set.
     */
    private Drawable image;

    private String body;

    private String positiveText;

    private String negativeText;

    /**
     * May stay null, in which case the buttons only dismiss the dialog.
     */
    private MessageDialogListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Removes the platform window title, so titleView in the inflated view is the only title
        // area.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the fragment attaches the returned view to the dialog
        // window itself.
        View v = inflater.inflate(2131362005, container, false);

        titleView = v.findViewById(2131231388);
        messageView = v.findViewById(2131231384);
        imageView = v.findViewById(2131231383);
        bodyView = v.findViewById(2131231385);
        positiveButton = v.findViewById(2131231386);
        negativeButton = v.findViewById(2131231387);

        // Every part follows the same order, string first and resource id second, so a set
        // resource id wins over a string. For example, title "A" with titleRes set shows the
        // resource text. A part with neither set keeps the visibility from the layout.
        if (!TextUtils.isEmpty(title)) {
            requireNonNull(titleView).setText(title);
            requireNonNull(titleView).setVisibility(View.VISIBLE);
        }
        if (titleRes != -1) {
            requireNonNull(titleView).setText(titleRes);
            requireNonNull(titleView).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(message)) {
            requireNonNull(messageView).setText(message);
            requireNonNull(messageView).setVisibility(View.VISIBLE);
        }
        if (messageRes != -1) {
            requireNonNull(messageView).setText(messageRes);
            requireNonNull(messageView).setVisibility(View.VISIBLE);
        }

        if (image != null) {
            requireNonNull(imageView).setImageDrawable(image);
            requireNonNull(imageView).setVisibility(View.VISIBLE);
        }
        if (imageRes != -1) {
            requireNonNull(imageView).setImageResource(imageRes);
            requireNonNull(imageView).setVisibility(View.VISIBLE);
        }

        // Body and message go to separate views, so both texts can be shown at once.
        if (!TextUtils.isEmpty(body)) {
            requireNonNull(bodyView).setText(body);
            requireNonNull(bodyView).setVisibility(View.VISIBLE);
        }
        if (bodyRes != -1) {
            requireNonNull(bodyView).setText(bodyRes);
            requireNonNull(bodyView).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            requireNonNull(positiveButton).setText(positiveText);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }
        if (positiveTextRes != -1) {
            requireNonNull(positiveButton).setText(positiveTextRes);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            requireNonNull(negativeButton).setText(negativeText);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }
        if (negativeTextRes != -1) {
            requireNonNull(negativeButton).setText(negativeTextRes);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }

        // Handlers are attached whether or not the buttons became visible. dismiss() runs before
        // the callback, so the listener's work happens after the dismissal is requested.
        requireNonNull(positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(MessageDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });
        requireNonNull(negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(MessageDialog.this, Dialog.BUTTON_NEGATIVE);
                }
            }
        });

        return v;
    }

    /**
     * Setters return the builder for chaining. Values never set stay null or -1, and onCreateView
     * skips them.
     */
    public static class MessageDialogBuilder {

        private boolean cancelable;

        private String title;

        private String message;

        private Drawable image;

        private String body;

        private String positiveText;

        private String negativeText;

        private MessageDialogListener listener;

        private int titleRes = -1;

        private int messageRes = -1;

        private int imageRes = -1;

        private int bodyRes = -1;

        private int positiveTextRes = -1;

        private int negativeTextRes = -1;

        /**
         * Each call returns a fresh MessageDialog, so build() can be called repeatedly.
         * setCancelable goes through the fragment API and controls whether back presses or outside
         * touches close the new instance.
         */
        public MessageDialog build() {
            MessageDialog dialog = new MessageDialog();

            dialog.title = title;
            dialog.titleRes = titleRes;
            dialog.message = message;
            dialog.messageRes = messageRes;
            dialog.message = message;
            dialog.image = image;
            dialog.imageRes = imageRes;
            dialog.body = body;
            dialog.bodyRes = bodyRes;
            dialog.positiveText = positiveText;
            dialog.positiveTextRes = positiveTextRes;
            dialog.negativeText = negativeText;
            dialog.negativeTextRes = negativeTextRes;
            dialog.listener = listener;
            dialog.setCancelable(cancelable);

            return dialog;
        }

        public MessageDialogBuilder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setBody(final String body) {
            this.body = body;
            return this;
        }

        /**
         * The id is passed unchanged to setImageResource whenever it differs from -1, so it has to
         * name a drawable.
         */
        public MessageDialogBuilder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public MessageDialogBuilder setPositiveButtonRes(final int positiveTextRes) {
            this.positiveTextRes = positiveTextRes;
            return this;
        }

        public MessageDialogBuilder setListener(final MessageDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButtonRes(final int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        public MessageDialogBuilder setTitleRes(final int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }

    /**
     * which is Dialog.BUTTON_POSITIVE or Dialog.BUTTON_NEGATIVE, and dialog is the MessageDialog
     * whose button was clicked.
     */
    public interface MessageDialogListener {

        void onButtonClicked(final android.support.v4.app.DialogFragment dialog, final int which);
    }
}
