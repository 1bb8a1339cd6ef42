/*
 * Loads one page of message ids on a worker thread. It first counts the messages for the owner's
 * filter, then, while fewer are loaded than counted, requests pageSize ids from nextPageToken,
 * appends them to results and stores the next token on the owner. Each exit path goes through
 * notifyError, where a null error stands for success or nothing to do.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import gmail.GmailService;

import android.content.Context;
import android.os.Handler;

import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MessageLoadTask implements Runnable {

    final EmailListActivity owner;
    final List results;
    final Handler handler;
    final Context context;

    MessageLoadTask(EmailListActivity owner, List results, Handler handler, Context context) {
        this.owner = owner;
        this.results = results;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Posts the continuation only while a progress dialog exists; without one nothing is posted
     * and the list is not updated.
     */
    private void notifyError(IOException e) {
        if (owner.progressDialog != null) {
            handler.post(new MessageLoadErrorTask(this, e));
        }
    }

    @Override
    public void run() {
        try {
            // A label filter uses that label's total; all mail is counted by listing every
            // message.
            if (owner.labelFilter != null && owner.labelFilter.length() > 0) {
                owner.totalCount = GmailService.getMessagesTotal(owner.getApplicationContext(),
                        owner.getAccountName(), owner.labelFilter);
            } else {
                List<Message> messages = GmailService.listAllMessages(owner.getApplicationContext(),
                        owner.getAccountName(), null);
                owner.totalCount = messages.size();
            }
        } catch (IOException e) {
            notifyError(e);
            return;
        }
        // Fetches only when more remain, e.g. a total of 25 with 20 loaded requests a page, while
        // 25 loaded skips straight to notifyError.
        if (owner.totalCount != null && owner.totalCount != 0 && owner.messages.size() < owner.totalCount) {
            ListMessagesResponse response = null;
            try {
                List<String> labelFilters = new ArrayList<String>();
                // An empty filter list means ids are not restricted by label.
                if (owner.labelFilter != null && owner.labelFilter.length() > 0) {
                    labelFilters = Arrays.asList(owner.labelFilter);
                }
                response = GmailService.listMessages(
                        owner.getApplicationContext(), owner.getAccountName(),
                        labelFilters, owner.nextPageToken, owner.pageSize);
            } catch (IOException e) {
                e.printStackTrace();
                notifyError(e);
                return;
            }

            if (response == null) {
                notifyError(null);
                return;
            }
            // A zero size estimate is treated as an empty page.
            long resultSize = response.getResultSizeEstimate();
            if (resultSize == 0) {
                notifyError(null);
                return;
            }
            List<com.google.api.services.gmail.model.Message> msgs = response.getMessages();
            if (msgs == null) {
                notifyError(null);
                return;
            }
            results.addAll(msgs);
            // A null token from the last page stops loadNextPage from requesting more.
            owner.nextPageToken = response.getNextPageToken();
            // A null error sends the appended ids on to showMessages.
            notifyError(null);
        } else {
            notifyError(null);
        }
    }
}
