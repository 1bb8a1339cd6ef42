/*
 * Fetches the account's Gmail labels on a worker thread and adds every label name except INBOX to
 * the owner's labelNames after the two fixed entries. It then posts LabelDialogTask to the main
 * thread, but only while the label spinner is still showing; on an IOException it returns without
 * posting anything.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import gmail.GmailService;

import android.content.Context;
import android.os.Handler;

import com.google.api.services.gmail.model.Label;

import java.io.IOException;
import java.util.List;

class LabelLoadTask implements Runnable {
    final EmailListActivity owner;
    final Handler handler;
    final Context context;

    LabelLoadTask(EmailListActivity owner, Handler handler, Context context) {
        this.owner = owner;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        List<Label> labels = null;
        try {
            labels = GmailService.listLabels(owner, owner.getAccountName());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (labels != null) {
            // Pre-increment gives the first fetched label key 2, after the fixed keys 0 and 1; a
            // repeated load writes over the same keys.
            int key = 1;
            for (Label label : labels) {
                if ("INBOX".equals(label.getName())) {
                    continue;
                }
                owner.labelNames.put(++key, label.getName());
            }
        }

        if (owner.labelProgressDialog != null && owner.isDialogShowing(owner.labelProgressDialog.getTag())) {
            handler.post(new LabelDialogTask(this));
        }
    }
}
