/*
 * Shows a progress dialog whose number label is a formatted string holding one integer, and keeps
 * that integer when the dialog is recreated. ProgressFragmentBuilder stores an initial value in
 * the fragment arguments under saveKey. createProgressDialog builds a ProgressFragmentDialogImpl
 * from those arguments, and applyArguments reads the value back. setProgressNumber forwards later
 * updates to the live dialog, and the value is saved to and restored from instance state under the
 * same key.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import static validation.Checks.requireNonNull;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class ProgressFragmentDialog extends ProgressDialogFragment {

    /**
     * One key is used for both the builder arguments and the saved instance state, so
     * restoreProgress can read from either bundle.
     */
    private final static String saveKey = "SAVEKEY_PARES_READED." + ProgressFragmentDialogImpl.class
            .getName();

    public void setProgressNumber(final int progress) {
        final ProgressDialog dialog = getDialog();
        // Returns without doing anything when there is no dialog yet or the dialog is another
        // ProgressDialog type, so such calls are dropped rather than queued.
        if (!(dialog instanceof ProgressFragmentDialogImpl))
            return;

        ((ProgressFragmentDialogImpl) dialog).updateProgress(progress);
    }

    @Override
    protected ProgressDialog createProgressDialog(Context context, Bundle args) {
        return new ProgressFragmentDialogImpl(context, args);
    }

    public static class ProgressFragmentBuilder extends ProgressDialogBuilder {

        public ProgressFragmentBuilder(final Context context) {
            super(context);
            // Starts with a blank number format; the Impl replaces it once its arguments are
            // applied.
            setProgressNumberFormat(" ");
        }

        @Override
        public ProgressFragmentDialog build() {
            ProgressFragmentDialog dialog = new ProgressFragmentDialog();
            dialog.setArguments(getArgs());
            return dialog;
        }

        /**
         * If this is never called, the key is absent and restoreProgress falls back to 1.
         */
        public ProgressFragmentBuilder setInitialProgress(final int progress) {
            super.getArgs().putInt(saveKey, progress);

            return this;
        }
    }

    public static class ProgressFragmentDialogImpl extends BundleProgressDialog {

        private final Context context;

        private int progress = 1;

        public ProgressFragmentDialogImpl(Context context, Bundle args) {
            super(context, args);
            this.context = context;
        }

        @Override
        public BundleProgressDialog applyArguments(Context context, Bundle args) {
            super.applyArguments(context, args);

            restoreProgress(args);

            return this;
        }

        public void updateProgress(final int progress) {
            this.progress = progress;

            Context context = requireNonNull(super.getContext());

            // The format string depends on whether the value is exactly 1: a value of 1 uses the
            // first string, while 0 or 5 use the second, and String.format substitutes the number
            // into either.
            if (this.progress == 1) {
                setProgressNumberFormat(
                        String.format(context.getString(2131625385),
                                this.progress));
                return;
            }
            setProgressNumberFormat(
                    String.format(context.getString(2131625386),
                            this.progress));
        }

        public void restoreProgress(final Bundle args) {
            updateProgress(args.getInt(saveKey, 1));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            // Null on first creation; returning early skips both the super call and the progress
            // restore.
            if (savedInstanceState == null)
                return;

            super.onRestoreInstanceState(savedInstanceState);

            restoreProgress(savedInstanceState);
        }

        @Override
        public Bundle onSaveInstanceState() {
            final Bundle savedInstanceState = super.onSaveInstanceState();
            // Writes the current value under saveKey so that onRestoreInstanceState can pass the
            // same bundle to restoreProgress.
            savedInstanceState.putInt(saveKey, this.progress);
            return savedInstanceState;
        }
    }
}
