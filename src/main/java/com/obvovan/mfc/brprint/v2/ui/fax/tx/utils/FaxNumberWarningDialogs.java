/*
 * Shows the two fax-number warning dialogs through the dialog factory, each under its own fragment
 * tag. The context must be an ActivityBase, because its dialog fragment manager shows them; any
 * other context makes the cast throw ClassCastException.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;

public class FaxNumberWarningDialogs {
    private Context context;

    public FaxNumberWarningDialogs (Context context) {
        this.context = context;
    }

    public void showCannotAddError() {
        DialogFactory.newCannotAddNumberDialog(this.context).show(((ActivityBase) context).getDialogFragmentManager(), "fax.number.cannot.add");
    }

    public void showOver10Error() {
        DialogFactory.newNumberOverLimitDialog(this.context).show(((ActivityBase) context).getDialogFragmentManager(), "fax.number.over.10");
    }
}
