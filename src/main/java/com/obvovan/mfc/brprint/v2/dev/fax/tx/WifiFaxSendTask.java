/*
 * Sends a finished PJL fax file to a Wi-Fi device as the send step of SendFaxPjlTaskBase. send
 * checks that the file and the device's host address are present. SocketSender then opens a TCP
 * connection to port 9100 on that host and copies the file in 512-byte chunks, checking the outer
 * task's running flag. The PJL file is deleted once the transfer ends, whatever the outcome.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiFaxSendTask extends SendFaxPjlTaskBase {

    private static final String TAG = WifiFaxSendTask.class.getSimpleName() + "";
    private final WifiDevice wifiDevice;

    public WifiFaxSendTask(String outputDir, CJT.PrintTicketSection printTicketSection, String[] bmpPaths, WifiDevice wifiDevice) {
        super(outputDir, printTicketSection, bmpPaths);
        this.wifiDevice = wifiDevice;
    }

    @Override
    void send() {
        try {
            File pjlFile = this.getPjlFile();
            String host = this.wifiDevice.getInetAddress().getHostAddress();

            if (pjlFile == null) {
                throw new IOException("pjlFile is null");
            }
            if (host == null) {
                throw new IOException("inetAddress is null");
            }
            final String pjlPath = pjlFile.getPath();
            if (pjlPath == null) {
                throw new IOException("pjlPath is null");
            }
            new SocketSender(pjlPath, host).send();

        } catch (IOException e) {
            AppLog.error(TAG, e.getMessage(), e);
            this.setError(e);
            this.status = 11;
        } catch (JobIsCancelled e) {
            AppLog.error(TAG, e.getMessage(), e);
            this.setError(e);
            this.status = 99;
        }
    }

    /**
     * Inner class so it can read the enclosing task's running flag through isRunning.
     */
    private class SocketSender {

        private String pjlPath;
        private String host;

        public SocketSender(String pjlPath, String host) {
            this.pjlPath = pjlPath;
            this.host = host;
        }

        public void send() throws JobIsCancelled, IOException {
            //Declare the Socket
            Socket socket = null;

            final File pjlFile = new File(this.pjlPath);
            FileInputStream fileInputStream = null;
            OutputStream outputStream = null;

            try {
                // The connection is opened before the file is checked, so a missing file still
                // costs a connect attempt before ending in IOException.
                socket = new Socket(this.host, 9100);

                if (pjlFile.exists()) {
                    fileInputStream = new FileInputStream(pjlFile);
                } else {
                    throw new IOException("pjlFile does not exist.");
                }
                outputStream = socket.getOutputStream();
                byte buf[] = new byte[512];
                int read = 0;

                // Copies 512-byte chunks and checks for cancel after each write. A cancel seen
                // before a write also ends the send with JobIsCancelled.
                while (true) {
                    read = fileInputStream.read(buf);
                    if (read == -1) {
                        break;
                    }
                    if (!WifiFaxSendTask.this.isRunning()) {
                        throw new JobIsCancelled("sending job is cancelled");
                    }
                    outputStream.write(buf, 0, read);
                    if (!WifiFaxSendTask.this.isRunning()) {
                        throw new JobIsCancelled("sending job is cancelled");
                    }
                }

            } catch (UnknownHostException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
                if (!pjlFile.delete()) {
                    AppLog.warn(TAG, "Cannot delete cache file. (pjl)");
                }
            }
        }
    }

}
