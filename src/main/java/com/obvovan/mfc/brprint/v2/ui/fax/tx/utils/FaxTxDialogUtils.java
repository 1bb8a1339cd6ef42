/*
 * Shows a two-button AlertDialog on a FaxTxActivity, with each button's label and click handling
 * supplied by a ButtonAction. The instance remembers the last dialog it showed, so a call made
 * while that dialog is still on screen does nothing.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;

public class FaxTxDialogUtils {
    private static final String TAG = "" + FaxTxDialogUtils.class.getSimpleName();
    private final FaxTxActivity context;
    private AlertDialog alertDialog = null;

    public FaxTxDialogUtils(FaxTxActivity context) {
        this.context = context;
    }

    public void dispSelectDialog(final String title,
                                 final String message,
                                 final ButtonAction onPositiveButtonClicked,
                                 final ButtonAction onNegativeButtonClicked) {

        // Only one dialog per helper is shown at a time: a request made while one is showing is
        // dropped rather than queued, so its actions never run.
        if (alertDialog == null || !alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(onPositiveButtonClicked.buttonStr(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPositiveButtonClicked.onClicked();
                        }
                    });
            builder.setPositiveButton(onNegativeButtonClicked.buttonStr(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNegativeButtonClicked.onClicked();
                        }
                    });
            // show() both creates and displays the dialog, and keeping the result here is what the
            // isShowing check above relies on.
            alertDialog = builder.show();
        }
    }


    /**
     * Supplies a button's label and the work to run when it is tapped; AlertDialog dismisses
     * itself after either button.
     */
    public interface ButtonAction {
        String buttonStr();
        void  onClicked();
    }

}
