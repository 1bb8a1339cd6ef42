/*
 * Shows a phone-book confirmation dialog that lists fax destinations with their names and send
 * numbers, and reports the user's OK back to the hosting activity. The four-argument constructor
 * stores the title, message, number list and prefix, and builds the inner adapter. onCreateDialog
 * then inflates the layout, binds the adapter to the list and wires the buttons, and
 * onActivityCreated sets the title and blocks cancelling by an outside touch. When no list was
 * given, as with the no-argument constructor, both callbacks fall back to plain DialogFragment
 * behaviour. The adapter reads the outer numbers and prefix fields directly.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter;
import com.obvovan.mfc.edittor.preview.Preconditions;

public class FaxTxPhoneBookDialog extends DialogFragment {
    String message;
    String title;
    ListView listView;
    Dialog dialog;

    FaxTxPhoneBookListAdapter.FaxNumList numbers = null;
    String prefix;
    NumberAdapter adapter;

    /**
     * Implemented by the hosting activity; the positive button calls it with this dialog so the
     * activity can read its state.
     */
    public interface OnConfirmListener {
        void onConfirm(FaxTxPhoneBookDialog dialog);
    }

    public FaxTxPhoneBookDialog() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only for an instance built with a number list, matching the custom dialog created
        // in onCreateDialog.
        if (numbers != null) {
            dialog = Preconditions.checkNotNull(getDialog());
            dialog.setTitle(title);
            Preconditions.checkNotNull(dialog).setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a list there is nothing to show, so the default DialogFragment dialog is
        // returned instead.
        if (numbers == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(2131361923, null);
        TextView textView = (TextView) v.findViewById(2131230976);
        if (message != null) {
            textView.setText(message);
        }
        listView = Preconditions.checkNotNull((ListView) v.findViewById(2131231213));
        listView.setAdapter(adapter);
        // The negative button has no listener, so it only closes the dialog; the positive one
        // notifies the activity if it implements OnConfirmListener and otherwise does nothing.
        builder.setView(v)
                .setNegativeButton(2131624455, null)
                .setPositiveButton(2131624457, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof OnConfirmListener) {
                                ((OnConfirmListener) activity).onConfirm(FaxTxPhoneBookDialog.this);
                            }
                        }
                });
        return builder.create();
    }

    public FaxTxPhoneBookDialog(String title, String message, FaxTxPhoneBookListAdapter.FaxNumList list, String prefix) {
        super();
        this.title = title;
        this.message = message;
        this.numbers = list;
        this.prefix = prefix;

        adapter = new NumberAdapter();
    }

    /**
     * Adapter over the outer numbers list, whose item ids are simply the positions.
     */
    class NumberAdapter extends BaseAdapter {
        NumberAdapter() {
        }

        @Override
        public int getCount() {
            return Preconditions.checkNotNull(numbers).size();
        }

        @Override
        public Object getItem(int position) {
            return Preconditions.checkNotNull(numbers).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions past the end of the list get no row.
            if (position >= Preconditions.checkNotNull(numbers).size()) {
                return null;
            }
            // A fresh row is inflated on each call; convertView is not reused.
            View v = getActivity().getLayoutInflater().inflate(2131361924, null);
            TextView nameView = (TextView) v.findViewById(2131231229);
            TextView sendNumView = (TextView) v.findViewById(2131231266);
            FaxTxPhoneBookInfo data = Preconditions.checkNotNull(numbers).get(position);
            // Entries with an empty name hide the name line, so only the number shows.
            if (data.getName().equals("")) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(data.getName());
            }
            // The number is built with the dialog's prefix, and each hyphen becomes a comma, e.g.
            // "03-1234" shows as "03,1234".
            sendNumView.setText(data.getFixedSendNum(prefix).replace("-", ","));
            return v;
        }
    }
}
