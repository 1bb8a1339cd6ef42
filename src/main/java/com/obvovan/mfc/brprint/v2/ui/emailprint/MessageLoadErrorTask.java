/*
 * Main-thread continuation of MessageLoadTask. A socket timeout dismisses the progress dialog and
 * shows the cannot-access dialog under the tag whose button or cancel ends the activity; any other
 * outcome, including the null error that marks success, hands the collected ids to showMessages.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import validation.Checks;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;

class MessageLoadErrorTask implements Runnable {
    final MessageLoadTask loadTask;
    final IOException error;

    MessageLoadErrorTask(MessageLoadTask task, IOException error) {
        this.loadTask = task;
        this.error = error;
    }

    @Override
    public void run() {
        if (error != null && error instanceof SocketTimeoutException) {
            if (loadTask.owner.progressDialog != null && loadTask.owner.isDialogShowing(loadTask.owner.progressDialog.getTag())) {
                loadTask.owner.progressDialog.dismiss();
            }

            AlertDialogFragment dialog = DialogFactory.createCannotAccessDialog(loadTask.context);
            dialog.show(Checks.requireNonNull(loadTask.owner.getSupportFragmentManager()), EmailListActivity.cannotAccessGoogleServiceTag);
        } else {
            // Other IOExceptions arrive with results holding no ids, which takes the empty-view
            // path in showMessages.
            loadTask.owner.showMessages(loadTask.results);
        }
    }
}
