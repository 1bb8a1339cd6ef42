/*
 * Runs on the main thread after LabelLoadTask finishes: it dismisses the label spinner and shows a
 * cancellable list dialog of the owner's labelNames, with taps handled by LabelChoiceListener.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import android.app.AlertDialog;

import com.obvovan.mfc.brprint.R;

class LabelDialogTask implements Runnable {
    final LabelLoadTask loadTask;

    LabelDialogTask(LabelLoadTask task) {
        this.loadTask = task;
    }

    @Override
    public void run() {
        loadTask.owner.labelProgressDialog.dismiss();

        AlertDialog.Builder b = new AlertDialog.Builder(loadTask.context);
        b.setTitle(loadTask.owner.getApplicationContext().getString(R.string.emailprint_select_label));

        // get(i) looks up by key, which matches the index only because keys run 0, 1 and then 2
        // upward without gaps; a gap would leave a null entry.
        String[] types = new String[loadTask.owner.labelNames.size()];
        for (int i = 0; i < loadTask.owner.labelNames.size(); ++i) {
            types[i] = loadTask.owner.labelNames.get(i);
        }
        b.setItems(types, new LabelChoiceListener(this));

        b.setCancelable(true);
        AlertDialog dialog = b.create();
        dialog.show();
    }
}
