/*
 * Shows a progress dialog whose number label reads as a count of scanned pages instead of a
 * numeric ratio. The Builder stores an optional starting count in the fragment's argument bundle.
 * When the dialog is committed with its arguments, it reads that count under the shared key.
 * Callers update the count through setPagesReaded on the fragment. The dialog saves the count in
 * its instance state and restores it, so the label survives re-creation.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;

public class ScanProgressDialogFragment extends ProgressDialogFragment {

    private static final int DEFAULT_PAGE_READED = 1;
    /**
     * Builder arguments and the dialog's saved instance state both use this one key, so one reader
     * serves both bundles.
     */
    private static final String SAVEKEY_PARES_READED = "SAVEKEY_PARES_READED."+ScanProgressDialog.class.getName();

    public void setPagesReaded(int pagesReaded) {
        ProgressDialog dialog = getDialog();
        // A dialog that does not exist yet or is of another type fails this check (instanceof is
        // false for null), so the update is dropped.
        if (! (dialog instanceof ScanProgressDialog)) {
            return;
        }
        ((ScanProgressDialog)dialog).setPagesReaded(pagesReaded);
    }

    @Override
    protected ProgressDialog createDialog(Context context, Bundle args) {
        return new ScanProgressDialog(context, args);
    }

    public static class ScanProgressDialog extends MyProgressDialog {
        private final Context context;

        private int pagesReaded = 1;

        public ScanProgressDialog(Context context) {
            super(context);
            this.context = context;
        }

        public ScanProgressDialog(Context context, int theme, Bundle args) {
            super(context, theme, args);
            this.context = context;
        }

        public ScanProgressDialog(Context context, Bundle args) {
            super(context, args);
            this.context = context;
        }

        @Override
        public MyProgressDialog commitArguments(Context context, Bundle args) {
            super.commitArguments(context, args);
            // The count is read from the arguments, defaulting to 1 when the Builder never set it.
            setPagesReaded(args);
            return this;
        }

        public void setPagesReaded(int pagesReaded) {
            this.pagesReaded = pagesReaded;

            Context c = Preconditions.checkNotNull(super.getContext());

            // A count of exactly 1 uses the singular label. Any other value, including 0, uses the
            // plural one. For example, 3 formats the plural string with 3.
            if (this.pagesReaded == 1) { // if 1 page readed
                setProgressNumberFormat(String.format(
                        c.getString(R.string.v1_print_item_label_page),
                        this.pagesReaded));
            } else {
                setProgressNumberFormat(String.format(
                        c.getString(R.string.v1_print_item_label_pages),
                        this.pagesReaded));
            }
        }

        /**
         * Shared by commitArguments and onRestoreInstanceState, since both bundles store the count
         * under the same key.
         */
        public void setPagesReaded(Bundle savedInstanceState) {
            setPagesReaded(savedInstanceState.getInt(
                    ScanProgressDialogFragment.SAVEKEY_PARES_READED, ScanProgressDialogFragment.DEFAULT_PAGE_READED));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Bundle onSaveInstanceState() {
            Bundle outState = super.onSaveInstanceState();

            // The count is saved alongside the superclass state so that onRestoreInstanceState can
            // reapply the label.
            outState.putInt(ScanProgressDialogFragment.SAVEKEY_PARES_READED, this.pagesReaded);

            return outState;
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            // A null bundle returns before the superclass restore and keeps the current count.
            if (savedInstanceState == null) {
                return;
            }

            super.onRestoreInstanceState(savedInstanceState);
            setPagesReaded(savedInstanceState);
        }
    }

    public static class Builder extends ProgressDialogFragment.Builder {
        public Builder(Context context) {
            super(context);
            // A blank format hides the numeric progress text until a page count replaces it.
            setProgressNumberFormat(" ");
        }

        public ScanProgressDialogFragment.Builder setDefaultPageReaded(int pageReaded) {
            super.getArgs().putInt(ScanProgressDialogFragment.SAVEKEY_PARES_READED, pageReaded);
            return this;
        }

        @Override
        public ScanProgressDialogFragment createDialog() {
            ScanProgressDialogFragment fragment = new ScanProgressDialogFragment();
            // The fragment receives the Builder's argument bundle, which carries any page count
            // set through setDefaultPageReaded.
            fragment.setArguments(getArgs());
            return fragment;
        }
    }
}
