/*
 * Sends a fax job to a Wi-Fi device after the base task has built the PJL file: sendPjlToDevice
 * opens a raw TCP socket to the device's address on port 9100 and copies the file in 512-byte
 * chunks. isRunable is polled around every write so a cancel stops the transfer. Failures are
 * recorded with setException plus an errorCode, 11 for I/O problems and 99 for cancellation, and
 * WifiFaxTxAdapter reads both after joining the thread. The PJL file is deleted after every
 * attempt.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This is thread for send FAX data.
 */

public class ThreadSendFaxData extends SendFaxPjlTaskBase {
    private static final String TAG = "" + ThreadSendFaxData.class.getSimpleName();
    /**
     * Code for I/O failures while sending; sendPjlToDevice stores the same value 11 in errorCode.
     */
    public static final int SEND_PJL_BY_WIFI_ERROR_CODE = 11;
    /**
     * Non-static inner class, so send can call the enclosing task's isRunable while it streams.
     */
    private class PjlTransporter {
        private String pjlPass;
        private String ipAd;
        /**
         * Port 9100 is the common raw printing port: the device receives the PJL bytes as they
         * are, with no protocol framing.
         */
        private static final int port = 9100;

        public PjlTransporter(String pjlPass, String ipAd) {
            this.pjlPass = pjlPass;
            this.ipAd = ipAd;
        }
        public void send() throws IOException, SendFaxPjlTaskBase.JobIsCancelled {
            FileInputStream in = null;
            Socket socket = null;
            OutputStream out = null;
            File file = null;
            try {
                file = new File(pjlPass);
                // The socket connects before the existence check, so a missing file still opens a
                // connection, which finally then closes.
                socket = new Socket(ipAd, port);
                if (file.exists()) {
                    in = new FileInputStream(file);
                    out = socket.getOutputStream();
                    byte[] bufferData = new byte[512];
                    int len = 0;
                    // read returns -1 at end of file; each chunk writes only the len bytes
                    // actually read, so the last chunk may be shorter than 512.
                    while ((len = in.read(bufferData)) != -1) {
                        // A cancel seen before or after a chunk is written throws JobIsCancelled.
                        if (!isRunable()){
                            throw new SendFaxPjlTaskBase.JobIsCancelled("sending job is cancelled");
                        }
                        out.write(bufferData, 0, len);
                        if (!isRunable()){
                            throw new SendFaxPjlTaskBase.JobIsCancelled("sending job is cancelled");
                        }
                    }
                } else {
                    throw new IOException("pjlFile does not exist.");
                }
            } catch (UnknownHostException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                // Input, output and socket are closed in that order, each only if it was opened.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (socket != null) {
                    socket.close();
                }
                // The PJL file is deleted after success, failure or cancel alike; a failed delete
                // is only logged.
                if (!file.delete()) {
                    Log.e(TAG, "Cannot delete cache file. (pjl)");
                }
            }
        }
    }

    private final WifiDevice device;

    /**
     * Instantiates a new send thread.
     *
     * @param cacheDir the cache directory
     * @param print the print ticket section
     * @param data the image file paths
     * @param device the device
     */
    public ThreadSendFaxData(final String cacheDir,
                             final CJT.PrintTicketSection print,
                             final String[] data,
                             final WifiDevice device) {
        super(cacheDir, print, data);

        this.device = device;
    }

    @Override
    void sendPjlToDevice() {
        try {
            File pjlFile = super.getPjlFile();

            // The device address is resolved before the null checks, so a device without an
            // InetAddress fails here rather than in those checks.
            String host = device.getInetAddress().getHostAddress();
            if (pjlFile == null) {
                throw new IOException("pjlFile is null");
            } else if (host == null) {
                throw new IOException("inetAddress is null");
            }
            String pjlPath = pjlFile.getPath();
            if (pjlPath == null) {
                throw new IOException("pjlPath is null");
            }

            // The transfer runs on this task's own thread and blocks until the whole file has been
            // written or an exception is thrown.
            new PjlTransporter(pjlPath, host).send();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            setException(e);
            // Same value as SEND_PJL_BY_WIFI_ERROR_CODE; WifiFaxTxAdapter copies it into the
            // response.
            errorCode = 11;
        } catch (SendFaxPjlTaskBase.JobIsCancelled e) {
            Log.e(TAG, e.getMessage(), e);
            setException(e);
            // Cancellation gets its own code, 99, so callers can tell it apart from a transport
            // failure.
            errorCode = 99;
        }
    }

}
