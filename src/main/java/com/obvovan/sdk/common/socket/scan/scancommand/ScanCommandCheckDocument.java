package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;

/**
 * Asks whether a document is in the given source ("D"). Success means one is there; an answer
 * the session cannot read is an application error.
 */
public class ScanCommandCheckDocument extends ScanCommand {
    private final ScanPaperSource source;

    public ScanCommandCheckDocument(ScanPaperSource source) {
        this.source = source;
    }

    @Override
    byte[] request() {
        return command('D', "P=" + source(source));
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        // Surrounding whitespace is ignored, so "1" followed by a newline still counts as present.
        String answer = client.readSizedText().trim();
        if ("1".equals(answer)) return ScanState.Success;
        if ("0".equals(answer)) return ScanState.ErrorScanNoPaper;
        // Anything other than 1 or 0, including an empty answer, is treated as an application
        // error.
        return ScanState.ErrorScanApplicationHostError;
    }
}
