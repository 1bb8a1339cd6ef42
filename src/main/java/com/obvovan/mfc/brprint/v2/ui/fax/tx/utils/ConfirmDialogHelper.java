/*
 * Shows a two-button confirmation alert over the fax send activity, taking each button's label and
 * action from a ButtonAction. It keeps the last dialog so that a second call does nothing while
 * that dialog is still showing.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;

public class ConfirmDialogHelper {
    private static final String TAG = "" + ConfirmDialogHelper.class.getSimpleName();

    private final FaxTxActivity activity;
    private AlertDialog dialog = null;

    public ConfirmDialogHelper(FaxTxActivity activity) {
        this.activity = activity;
    }

    /**
     * Supplies one button's text and the work that button's click listener runs.
     */
    public interface ButtonAction {
        String getLabel();
        void run();
    }

    public void show(String title, String message, final ButtonAction negative, final ButtonAction positive) {
        // Stops duplicate dialogs from stacking, e.g. on a double tap; once the dialog is
        // dismissed, the next call builds a new one.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negative.getLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                negative.run();
            }
        });
        builder.setPositiveButton(positive.getLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positive.run();
            }
        });
        // show builds and displays the dialog in one step, and its result is kept for the guard
        // above.
        dialog = builder.show();
    }
}
