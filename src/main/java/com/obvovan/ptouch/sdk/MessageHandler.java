package com.obvovan.ptouch.sdk;

import android.os.Handler;

/**
 * Passes the printer SDK's progress messages to the handler the app set, as messages of the
 * app's type whose arg1 is the message id.
 */
public final class MessageHandler {
    private static Handler handler;
    private static int msgType;

    private MessageHandler() {
    }

    public static void setHandler(Handler newHandler) {
        handler = newHandler;
    }

    public static void setMsgType(int type) {
        msgType = type;
    }

    public static void sendMessage(PrinterInfo.Msg msg) {
        // Read once so a concurrent setHandler(null) cannot clear it between the check and the
        // send.
        Handler h = handler;
        if (h != null && msg != null) {
            // arg2 is always 0.
            h.sendMessage(h.obtainMessage(msgType, msg.getId(), 0));
        }
    }
}
