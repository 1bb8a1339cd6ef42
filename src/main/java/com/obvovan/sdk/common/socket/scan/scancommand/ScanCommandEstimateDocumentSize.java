/*
 * Sends the resolution and source, then reads the answer as millimetre figures and picks the
 * nearest preset, which getResult returns.
 */
package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.IOException;

/**
 * Asks the scanner to measure the document ("E"). It answers "widthMm,heightMm"; the result is
 * the preset size closest to it.
 */
public class ScanCommandEstimateDocumentSize extends ScanCommand {
    private final ScanCommandContext context;
    private MediaSize result = MediaSize.Undefined;

    public ScanCommandEstimateDocumentSize(ScanCommandContext context) {
        this.context = context;
    }

    @Override
    byte[] request() {
        return command('E', "R=" + context.resolution.x + "," + context.resolution.y, "P=" + source(context.paperSource));
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        String[] values = client.readSizedText().split(",");
        // Fewer than two comma-separated fields cannot give a size; any fields past the second are
        // ignored.
        if (values.length < 2) {
            return ScanState.ErrorScanUnknown;
        }
        try {
            // Millimetres become inches, the unit the presets are multiplied by dots per inch
            // elsewhere: an answer of "210,297" gives about 8.27 by 11.69.
            double width = Double.parseDouble(values[0].trim()) / 25.4;
            double height = Double.parseDouble(values[1].trim()) / 25.4;
            double best = Double.MAX_VALUE;
            for (MediaSize size : MediaSize.values()) {
                if (size == MediaSize.Undefined) continue;
                // Distance is the sum of the width and height differences; only a strictly smaller
                // one replaces the best, so on a tie the earlier preset wins.
                double d = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (d < best) {
                    best = d;
                    result = size;
                }
            }
        } catch (NumberFormatException e) {
            return ScanState.ErrorScanUnknown;
        }
        return ScanState.Success;
    }

    public MediaSize getResult() {
        return result;
    }
}
