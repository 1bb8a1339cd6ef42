/*
 * Asks the version server on a background thread whether newer firmware exists for the given
 * device information. It builds the XML request, sends it through VersionHttpClient, and parses
 * the reply. The result is posted to the Handler, so the listener runs on the handler's thread.
 */
package com.obvovan.mfc.firmupdate;

import android.os.Handler;

public class VersionCheckThread extends Thread {
    boolean running = false;
    Handler handler;
    UpdateCheckListener listener;
    FirmVersionInfo info;

    public VersionCheckThread(Handler handler, UpdateCheckListener listener, FirmVersionInfo info) {
        this.handler = handler;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        running = true;
        try {
            String query = FirmXml.buildRequest(info);
            VersionHttpClient client = new VersionHttpClient();
            client.open();
            String raw_res = client.exchange(query);
            client.disconnect();
            NewVersionInfo newVersionInfo = FirmXml.parseResponse(raw_res);
            // Computed on the worker thread; both values are captured by the posted Runnable.
            boolean hasUpdate = newVersionInfo.hasUpdate();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(hasUpdate, newVersionInfo);
                }
            });
        } catch (CheckException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new CheckException(CheckException.ID.EXP_INTERNAL));
                }
            });
        }
        running = false;
    }
}
