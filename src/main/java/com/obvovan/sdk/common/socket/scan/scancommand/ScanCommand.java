package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * One command of a scan session: the bytes sent to the scanner and the reading of its answer.
 * Commands are an escape, a letter, "key=value" lines and a terminating 0x80.
 */
abstract class ScanCommand {
    static final Charset ASCII = Charset.forName("US-ASCII");

    /** The command's bytes. */
    abstract byte[] request();

    /** Reads the answer through the client and tells how the command went. */
    abstract ScanState readResponse(ScanCommandClient client) throws IOException;

    /**
     * Null lines are skipped so optional parameters can be passed inline. For example,
     * command('D', "P=ADF") gives ESC, 'D', LF, "P=ADF", LF, then 0x80.
     */
    static byte[] command(char letter, String... lines) {
        StringBuilder sb = new StringBuilder();
        sb.append('\u001b').append(letter).append('\n');
        for (String line : lines) {
            if (line != null) sb.append(line).append('\n');
        }
        // Encoded as US-ASCII, so any non-ASCII character is sent as '?'.
        byte[] text = sb.toString().getBytes(ASCII);
        byte[] out = new byte[text.length + 1];
        System.arraycopy(text, 0, out, 0, text.length);
        out[text.length] = (byte) 0x80;
        return out;
    }

    static String source(com.obvovan.sdk.common.device.scanner.ScanPaperSource source) {
        // Null and any source other than ADF or FB are sent as AUTO.
        if (source == null) return "AUTO";
        switch (source) {
            case ADF:
                return "ADF";
            case FB:
                return "FB";
            default:
                return "AUTO";
        }
    }
}
