/*
 * Handles a tap in the label picker: the tapped index is looked up in the owner's labelNames, the
 * name is shown in folderText, and the list reloads under the matching filter. The inbox display
 * name maps to INBOX and the all-mail name to an empty filter; any other label is passed as its
 * display name.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import validation.Checks;

import android.content.DialogInterface;

import com.obvovan.mfc.brprint.R;

class LabelChoiceListener implements DialogInterface.OnClickListener {
    final LabelDialogTask dialogTask;

    LabelChoiceListener(LabelDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String labelText = dialogTask.loadTask.owner.labelNames.get(which);
        // An index with no entry is ignored, e.g. which 0 gives the inbox name and then the INBOX
        // filter.
        if (labelText == null) {
            return;
        }
        Checks.requireNonNull(dialogTask.loadTask.owner.folderText).setText(labelText);

        // The inbox entry filters on the INBOX label id
        if (dialogTask.loadTask.owner.getString(R.string.emailprint_inbox_label).equals(labelText)) {
            labelText = "INBOX";
        }

        // All folder support: set filter to empty string
        if (dialogTask.loadTask.owner.getString(R.string.emailprint_all_mailbox_label).equals(labelText)) {
            labelText = "";
        }

        dialogTask.loadTask.owner.refreshMessages(dialogTask.loadTask.context, labelText, false);
    }
}
