/*
 * Holds back messages while no Activity is attached and delivers them once one is. pause()
 * detaches the Activity, so handleMessage stores a copy of each message. resume() attaches a new
 * Activity and re-sends the stored messages in order, and processMessage receives them.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PauseHandler extends Handler {
    public static final int WHAT_REPLACE_FRAGMENT = 1;

    private Activity activity;
    private final List<Message> messageQueueBuffer = Collections.synchronizedList(new ArrayList<Message>());

    public final synchronized void resume(Activity activity) {
        this.activity = activity;

        // Each buffered message is sent again rather than processed here, so it is dispatched
        // later through handleMessage with the new Activity. If pause() runs before then, it is
        // buffered again.
        while (messageQueueBuffer.size() > 0) {
            Message msg = messageQueueBuffer.get(0);
            messageQueueBuffer.remove(0);
            sendMessage(msg);
        }
    }

    public final synchronized void pause() {
        activity = null;
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        if (activity == null) {
            // The copy is needed because the Looper recycles the original message once
            // handleMessage returns.
            Message copy = new Message();
            copy.copyFrom(msg);
            messageQueueBuffer.add(copy);
        } else {
            processMessage(activity, msg);
        }
    }

    protected abstract void processMessage(Activity a, Message m);
}
