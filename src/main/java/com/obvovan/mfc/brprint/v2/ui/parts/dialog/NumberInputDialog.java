/*
 * Asks the user for a whole number in a dialog with an editable field, an optional title and
 * message, and two buttons. NumberInputDialogBuilder is created with a Context and gathers the
 * settings, including an inclusive allowed range that defaults to 1 to 999. build() copies those
 * settings into a new NumberInputDialog. onCreateView fills the views and watches each edit,
 * enabling the positive button only while the text is a number inside the range. When a context
 * was given, it also requests the soft keyboard shortly afterwards. Both buttons dismiss the
 * dialog and pass the field's current text and the pressed button to the NumberInputListener.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import static validation.Checks.requireNonNull;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class NumberInputDialog extends ManagedDialogFragment {

    /**
     * Used only to reach the input method service; when it is null, onCreateView never requests
     * the keyboard.
     */
    private Context context;

    private int titleRes = -1;

    private int messageRes = -1;

    private int hintRes = -1;

    /**
     * maxValue and minValue are inclusive bounds checked by the text watcher; build() overwrites
     * these defaults with the builder's values.
     */
    private int maxValue = 999;

    private int minValue = 1;

    private int negativeTextRes = -1;

    private int positiveTextRes = -1;

    private TextView titleView;

    private TextView messageView;

    private EditText inputField;

    private Button negativeButton;

    private Button positiveButton;

    private String title;

    private String message;

    private String hint;

    private String negativeText;

    private String positiveText;

    /**
     * When false the field is disabled, but the buttons still report its text.
     */
    private boolean inputEnabled = true;

    private NumberInputListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Removes the platform window title, so titleView is the only place a title appears.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(2131361837, container, false);

        titleView = v.findViewById(2131230935);
        messageView = v.findViewById(2131230932);
        inputField = v.findViewById(2131230931);
        negativeButton = v.findViewById(2131230933);
        positiveButton = v.findViewById(2131230934);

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

        // The hint value is written as the field's actual text, not as a placeholder, so it is
        // what the buttons report if the user never edits the field. A hintRes other than -1 is
        // applied afterwards and replaces a hint string.
        if (!TextUtils.isEmpty(hint)) {
            requireNonNull(inputField).setText(hint);
        }
        if (hintRes != -1) {
            requireNonNull(inputField).setText(hintRes);
        }
        if (inputEnabled) {
            requireNonNull(inputField).setEnabled(true);
        } else {
            requireNonNull(inputField).setEnabled(false);
        }
        // Moves the cursor to the end of any prefilled text, for example to index 3 for "100", so
        // that typing appends to it.
        requireNonNull(inputField).setSelection(inputField.getText().length());

        // The watcher is registered after the prefill, so the initial text never passes through
        // it. Until the first edit, the positive button keeps the enabled state it has from the
        // layout.
        requireNonNull(inputField).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Do nothing here.
            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                // Do nothing here.
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // isDigitsOnly rejects signs, spaces and decimal points before parsing. With the
                // default range 1..999, "12" enables the button, while "0", "1000" and an empty
                // field disable it. "99999999999" passes isDigitsOnly but overflows int, so
                // parseInt throws, the exception is ignored and enabled stays false.
                final String value = s.toString();
                boolean enabled = false;
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                    try {
                        int val = Integer.parseInt(value);
                        enabled = (val >= minValue && val <= maxValue);
                    } catch (NumberFormatException ignore) {
                    }
                }
                positiveButton.setEnabled(enabled);
            }
        });

        // Each onCreateView call with a context creates a new Timer. Its task runs on the Timer's
        // own thread about 200 ms later and asks the input method service to show the keyboard for
        // inputField with flags 0.
        if (context != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager input_method_manager =
                            (InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                    input_method_manager.showSoftInput(inputField, 0);
                }
            }, 200L);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            requireNonNull(negativeButton).setText(negativeText);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }
        if (negativeTextRes != -1) {
            requireNonNull(negativeButton).setText(negativeTextRes);
            requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            requireNonNull(positiveButton).setText(positiveText);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }
        if (positiveTextRes != -1) {
            requireNonNull(positiveButton).setText(positiveTextRes);
            requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }

        // The negative button also reports the field text, so listeners tell the two buttons apart
        // only by which, which is Dialog.BUTTON_NEGATIVE here.
        requireNonNull(negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (listener != null) {
                    listener.onInputConfirmed(NumberInputDialog.this, Dialog.BUTTON_NEGATIVE,
                            requireNonNull(inputField).getText().toString());
                }
            }
        });
        requireNonNull(positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // dismiss() is called first, and the field text is then read from the view still
                // held in inputField.
                dismiss();
                if (listener != null) {
                    listener.onInputConfirmed(NumberInputDialog.this, Dialog.BUTTON_POSITIVE,
                            requireNonNull(inputField).getText().toString());
                }
            }
        });
        return v;
    }

    /**
     * A Context is required at construction. Every other setting is optional and falls back to
     * null, -1, true for inputEnabled, or the 1..999 range.
     */
    public static class NumberInputDialogBuilder {

        private Context context;

        private boolean cancelable;

        private String title;

        private String message;

        private String hint;

        private String negativeText;

        private String positiveText;

        private NumberInputListener listener;

        private boolean inputEnabled = true;

        private int titleRes = -1;

        private int messageRes = -1;

        private int hintRes = -1;

        private int maxValue = 999;

        private int minValue = 1;

        private int negativeTextRes = -1;

        private int positiveTextRes = -1;

        public NumberInputDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Copies every builder value, including context and both bounds, into a new dialog. If
         * minValue is above maxValue, for example 10 and 5, no number satisfies the watcher and
         * the watcher never enables the positive button.
         */
        public NumberInputDialog build() {
            NumberInputDialog dialog = new NumberInputDialog();
            dialog.context = context;

            dialog.title = title;
            dialog.titleRes = titleRes;
            dialog.message = message;
            dialog.messageRes = messageRes;
            dialog.message = message;
            dialog.hint = hint;
            dialog.hintRes = hintRes;
            dialog.maxValue = maxValue;
            dialog.minValue = minValue;
            dialog.negativeText = negativeText;
            dialog.negativeTextRes = negativeTextRes;
            dialog.positiveText = positiveText;
            dialog.positiveTextRes = positiveTextRes;
            dialog.listener = listener;
            dialog.setCancelable(cancelable);
            dialog.inputEnabled = inputEnabled;
            return dialog;
        }

        public NumberInputDialogBuilder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public NumberInputDialogBuilder setHint(final String hint) {
            this.hint = hint;
            return this;
        }

        public NumberInputDialogBuilder setInputEnabled(boolean inputEnabled) {
            this.inputEnabled = inputEnabled;
            return this;
        }

        public NumberInputDialogBuilder setMaxValue(final int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public NumberInputDialogBuilder setMessage(final String message) {
            this.message = message;
            return this;
        }

        public NumberInputDialogBuilder setMinValue(final int minValue) {
            this.minValue = minValue;
            return this;
        }

        public NumberInputDialogBuilder setNegativeButtonRes(final int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        public NumberInputDialogBuilder setListener(final NumberInputListener listener) {
            this.listener = listener;
            return this;
        }

        public NumberInputDialogBuilder setPositiveButtonRes(final int positiveTextRes) {
            this.positiveTextRes = positiveTextRes;
            return this;
        }

        public NumberInputDialogBuilder setTitleRes(final int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }

    /**
     * The dialog argument is typed as android.support.v4.app.DialogFragment, and it receives this dialog
     * instance.
     */
    public interface NumberInputListener {

        /**
         * input is the raw field text, which can be empty or outside the range (always possible
         * with the negative button, and possible with the positive button before the first edit),
         * so the receiver must parse and check it.
         */
        void onInputConfirmed(final android.support.v4.app.DialogFragment dialog, final int which, final String input);
    }
}
