/*
 * Reads firmware details from a device over SNMP on a background thread and reports the outcome
 * through a Handler, so the listener runs on the handler's thread. It connects, walks the OIDs and
 * closes the reader, then parses and validates the collected lines before posting onResult.
 */
package com.obvovan.mfc.firmupdate;

import android.os.Handler;

public class MibReadThread extends Thread {
    boolean running = false;
    Handler handler;
    MibCheckListener listener;
    MibReader reader;
    String address;

    public MibReadThread(Handler handler, MibCheckListener listener, String address) {
        this.handler = handler;
        this.listener = listener;
        this.reader = new MibReader(address);
        this.address = address;
    }

    @Override
    public void run() {
        running = true;
        try {
            reader.connect();
            reader.walkMib();
            reader.close();
            FirmVersionInfo info = new FirmVersionInfo();
            info.loadFromMIB(reader.getLines());
            info.validate();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(info);
                }
            });
        } catch (MibCheckException e) {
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
                    listener.onError(new MibCheckException(MibCheckException.ID.EXP_DATA_IS_INVALID));
                }
            });
        }
        running = false;
    }
}
