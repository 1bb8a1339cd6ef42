/*
 * Shows a dialog with an optional title, an optional message, a vertical list of items and up to
 * two buttons. ListDialogBuilder collects the settings, and build() copies them into the fields of
 * a new ListDialog. onCreateView then reads those fields: each text part is shown only when its
 * string is non-empty or its resource id is not -1, and the list appears only when an adapter was
 * given. When a listener is set, tapping a list item passes the CopyOptionItem and its position to
 * the ListDialogListener and then closes the dialog. Either button closes the dialog and then
 * reports which button was pressed.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import static validation.Checks.requireNonNull;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ItemAdapter;
import app.copy.CopyOptionItem;

public class ListDialog extends ManagedDialogFragment {

    /**
     * -1 marks the resource id as unset; the four *Res fields all use this convention, and
     * onCreateView compares against -1 before using an id.
     */
    private int titleRes = -1;

    private int messageRes = -1;

    private int negativeTextRes = -1;

    private int positiveTextRes = -1;

    private TextView titleView;

    private TextView messageView;

    private RecyclerView listView;

    private Button negativeButton;

    private Button positiveButton;

    private String title;

    private String message;

    /**
     * When non-null this must be an ItemAdapter, because onCreateView casts it to attach the item
     * click handler and a different adapter type throws ClassCastException there.
     */
    private RecyclerView.Adapter adapter;

    private String negativeText;

    private String positiveText;

    /**
     * Null is allowed; every callback in onCreateView checks for null before calling it.
     */
    private ListDialogListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Removes the platform window title, so any title comes only from titleView inside the
        // inflated view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the fragment adds the returned view to its window itself.
        View v = inflater.inflate(2131361890, container, false);

        titleView = v.findViewById(2131231350);
        messageView = v.findViewById(2131231344);
        listView = v.findViewById(2131231349);
        negativeButton = v.findViewById(2131231346);
        positiveButton = v.findViewById(2131231347);

        // The string is applied first and the resource id second, so when both are set the
        // resource text wins: title "A" plus a titleRes shows the resource text. A part with
        // neither set keeps the visibility the layout gives it.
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

        // Without an adapter the list view gets no layout manager and keeps its layout visibility.
        if (adapter != null) {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            requireNonNull(listView).setLayoutManager(manager);
            requireNonNull(listView).setAdapter(adapter);
            ((ItemAdapter) adapter).setItemClickListener(new ItemAdapter.ItemClickListener() {
                @Override
                public void onItemClick(CopyOptionItem item, int position) {
                    // dismiss() is called only inside this check, so with no listener an item tap
                    // leaves the dialog open.
                    if (listener != null) {
                        listener.onItemSelected(item, position);
                        dismiss();
                    }
                }
            });
            requireNonNull(listView).setVisibility(View.VISIBLE);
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

        // Handlers are attached even to buttons that stayed hidden. dismiss() runs before the
        // callback, so the listener is called after the dismissal has been requested.
        requireNonNull(negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(ListDialog.this, Dialog.BUTTON_NEGATIVE);
                }
            }
        });
        requireNonNull(positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked(ListDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });
        return v;
    }

    /**
     * Setters return the builder for chaining. Values never set stay null or -1, and onCreateView
     * skips them.
     */
    public static class ListDialogBuilder {

        private boolean cancelable;

        private String title;

        private String message;

        private RecyclerView.Adapter adapter;

        private String negativeText;

        private String positiveText;

        private ListDialogListener listener;

        private int titleRes = -1;

        private int messageRes = -1;

        private int negativeTextRes = -1;

        private int positiveTextRes = -1;

        /**
         * Each call creates a new ListDialog, so one builder can produce several dialogs with the
         * same settings. Cancelability is passed through the fragment's setCancelable rather than
         * stored in a field.
         */
        public ListDialog build() {
            ListDialog dialog = new ListDialog();
            dialog.title = title;
            dialog.titleRes = titleRes;
            dialog.message = message;
            dialog.messageRes = messageRes;
            dialog.message = message;
            dialog.adapter = adapter;
            dialog.negativeText = negativeText;
            dialog.negativeTextRes = negativeTextRes;
            dialog.positiveText = positiveText;
            dialog.positiveTextRes = positiveTextRes;
            dialog.listener = listener;
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public ListDialogBuilder setAdapter(final RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public ListDialogBuilder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ListDialogBuilder setMessage(final String message) {
            this.message = message;
            return this;
        }

        public ListDialogBuilder setNegativeButtonRes(final int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        public ListDialogBuilder setListener(final ListDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ListDialogBuilder setTitleRes(final int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }

    /**
     * onButtonClicked receives this dialog and either Dialog.BUTTON_NEGATIVE or
     * Dialog.BUTTON_POSITIVE; onItemSelected receives the tapped item and its adapter position.
     */
    public interface ListDialogListener {

        void onButtonClicked(final android.support.v4.app.DialogFragment dialog, final int which);

        void onItemSelected(CopyOptionItem copyOptionItem, int position);
    }
}
