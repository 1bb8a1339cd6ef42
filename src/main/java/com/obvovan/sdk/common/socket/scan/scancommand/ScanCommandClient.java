package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.scan.ScanImage;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A scan session with a scanner over a socket (TCP port 54921). The scanner greets with a status
 * line ("+OK 200" when it is ready); commands are then sent one at a time and each answer is
 * read before the next.
 */
public class ScanCommandClient {
    private static final int READ_TIMEOUT_MS = 60000;

    private final ScanCommandCallback callback;
    private ISocket socket;
    private volatile boolean canceled = false;

    public ScanCommandClient(ScanCommandCallback callback) {
        this.callback = callback;
    }

    /** Opens the socket and reads the greeting; false when the scanner is not ready. */
    public boolean bind(ISocket socket) throws IOException {
        // The timeout is set before the socket is opened, so it already covers the greeting read.
        socket.setSoTimeout(READ_TIMEOUT_MS);
        socket.open();
        // The socket is stored only after open returns, so a failed open leaves the client unbound
        // and commands report a connection failure.
        this.socket = socket;
        String greeting = readLine();
        // Any greeting starting with "+OK" counts as ready, not only "+OK 200".
        return greeting.startsWith("+OK");
    }

    public ScanState requestCommand(ScanCommandQueryDeviceConfiguration command) throws IOException {
        return run(command);
    }

    public ScanState requestCommand(ScanCommandSelectPaperSource command) throws IOException {
        return run(command);
    }

    public ScanState requestCommand(ScanCommandCheckDocument command) throws IOException {
        return run(command);
    }

    public ScanState requestCommand(ScanCommandGetScannerInformation command) throws IOException {
        return run(command);
    }

    public ScanState requestCommand(ScanCommandEstimateDocumentSize command) throws IOException {
        return run(command);
    }

    public ScanState requestCommand(ScanCommandExecuteScan command) throws IOException {
        return run(command);
    }

    /**
     * Stops the session: the connection is closed, so a command waiting for the scanner ends at
     * once.
     */
    public void cancel() throws IOException {
        // The flag is set before closing, so the scan loop sees it when it checks for its next
        // record.
        canceled = true;
        close();
    }

    /**
     * Does nothing when the client was never bound or is already closed.
     */
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private ScanState run(ScanCommand command) throws IOException {
        // Without a bound socket nothing is sent and a connection failure is returned.
        if (socket == null) {
            return ScanState.ErrorScanConnectionFailure;
        }
        byte[] request = command.request();
        socket.write(request, 0, request.length);
        // The answer is read before returning, so commands never overlap on the socket.
        return command.readResponse(this);
    }

    boolean isCanceled() {
        return canceled;
    }

    void notifyAlive() {
        if (callback != null) callback.onNotifyProcessAlive();
    }

    void notifyProgress(int percent) {
        if (callback != null) callback.onUpdateProcessProgress(percent);
    }

    void notifyImage(ScanImage image) {
        if (callback != null) callback.onScanImageRead(image);
    }

    int readByte() throws IOException {
        byte[] b = readFully(1);
        // Masked to 0..255 so type bytes such as 0x80 compare as positive ints.
        return b[0] & 0xff;
    }

    byte[] readFully(int length) throws IOException {
        byte[] buffer = new byte[length];
        int off = 0;
        // Loops because a read may return fewer bytes than asked. End of stream before length
        // bytes arrive throws EOFException.
        while (off < length) {
            int n = socket.read(buffer, off, length - off);
            if (n < 0) throw new EOFException();
            off += n;
        }
        return buffer;
    }

    int readShortLE() throws IOException {
        byte[] b = readFully(2);
        // Low byte first: bytes 0x34 0x12 give 0x1234 (4660).
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8);
    }

    /** An answer made of a two-byte little-endian length and that many bytes of text. */
    String readSizedText() throws IOException {
        // The length is 0..65535; zero gives an empty string.
        int length = readShortLE();
        return new String(readFully(length), ScanCommand.ASCII);
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int c = readByte();
            // Ends at LF and drops CR, so both CRLF and LF lines work. The terminator is not
            // returned.
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        return line.toString("US-ASCII");
    }
}
