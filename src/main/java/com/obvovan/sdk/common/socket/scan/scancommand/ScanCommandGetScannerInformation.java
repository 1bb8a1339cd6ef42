/*
 * Sends the wanted resolution and mode, then parses the seven-field answer into a
 * ScannerInformation, which finalizeScanArea uses for the resolution, the alignment of the source
 * and the largest area.
 */
package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;

/**
 * Tells the scanner the resolution and mode wanted ("I"). It answers
 * "dpiX,dpiY,source,widthMm,widthDots,heightMm,heightDots": the resolution it will use, where the
 * document is (1 flatbed, 2 feeder) and its largest area.
 */
public class ScanCommandGetScannerInformation extends ScanCommand {
    private final ScanCommandContext context;
    private ScanCommandParameters.ScannerInformation result;

    public ScanCommandGetScannerInformation(ScanCommandContext context) {
        this.context = context;
    }

    @Override
    byte[] request() {
        return command('I', "R=" + context.resolution.x + "," + context.resolution.y, "M=" + context.scanMode.command);
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        String[] values = client.readSizedText().split(",");
        // With fewer than seven fields this returns before result is assigned.
        if (values.length < 7) {
            return ScanState.ErrorScanUnknown;
        }
        try {
            result = new ScanCommandParameters.ScannerInformation();
            result.mResolution = new ScanCommandParameters.ScanResolution(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
            int source = Integer.parseInt(values[2].trim());
            // 1 and 2 are the only source codes known; any other leaves mSource null, which
            // finalizeScanArea treats like the flatbed when it picks the alignment.
            result.mSource = source == 2 ? ScanPaperSource.ADF : source == 1 ? ScanPaperSource.FB : null;
            // Only the dot figures are kept and the millimetre fields 3 and 5 are not read: for
            // "300,300,2,216,2550,356,4200" the largest area is 2550 by 4200 dots, fed from the
            // feeder.
            result.mMaxWidth = Integer.parseInt(values[4].trim());
            result.mMaxHeight = Integer.parseInt(values[6].trim());
        } catch (NumberFormatException e) {
            return ScanState.ErrorScanUnknown;
        }
        return ScanState.Success;
    }

    public ScanCommandParameters.ScannerInformation getResult() {
        return result;
    }
}
