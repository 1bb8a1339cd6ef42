package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;

/**
 * Makes the scanner read from the given source ("S"); it answers with the source it chose.
 */
public class ScanCommandSelectPaperSource extends ScanCommand {
    private final ScanPaperSource source;

    public ScanCommandSelectPaperSource(ScanPaperSource source) {
        this.source = source;
    }

    @Override
    byte[] request() {
        return command('S', "P=" + source(source));
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        String answer = client.readSizedText().trim();
        // An empty answer counts as success. Otherwise the answer must start with the name sent,
        // so sending "ADF" accepts "ADF2" but not "FB".
        return answer.isEmpty() || answer.startsWith(source(source)) ? ScanState.Success : ScanState.ErrorScanUnknown;
    }
}
