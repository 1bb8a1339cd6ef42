package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;

/**
 * Asks the scanner what it offers ("Q"). The answer is a list of the scanner's features; a
 * corner scan is offered when the list names it.
 */
public class ScanCommandQueryDeviceConfiguration extends ScanCommand {
    private ScanCommandDeviceConfiguration result;

    @Override
    byte[] request() {
        return command('Q');
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        String text = client.readSizedText();
        result = new ScanCommandDeviceConfiguration();
        // A normal scan is always offered, whatever the answer says.
        result.SpecialScanModes.add(ScanSpecialMode.NORMAL_SCAN);
        // Matched anywhere in the text, ignoring case. The US locale keeps upper-casing
        // independent of the device language.
        if (text.toUpperCase(java.util.Locale.US).contains("CORNER")) {
            result.SpecialScanModes.add(ScanSpecialMode.CORNER_SCAN);
        }
        return ScanState.Success;
    }

    public ScanCommandDeviceConfiguration getResult() {
        return result;
    }
}
