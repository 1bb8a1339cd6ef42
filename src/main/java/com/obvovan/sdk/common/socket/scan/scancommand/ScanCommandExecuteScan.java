/*
 * Sends one scan request built from the context, then reads records until the job ends, gathering
 * each page's data and handing it to the client's callback when that page's end record arrives.
 * The scan area must be worked out by finalizeScanArea beforehand, or the area line carries the
 * zero defaults. The result is Success at the end of the job, or an error state for a scanner
 * error record or a cancel.
 */
package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.socket.scan.ScanImage;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scans ("X"). The scanner then sends records, each starting with a type byte: 0x80 ends the
 * job, 0x82 ends a page, 0xC0 and above report a scanner error, and any other type is image data
 * with an 11-byte header whose last two bytes (little-endian) give the data length.
 */
public class ScanCommandExecuteScan extends ScanCommand {
    private static final int END_OF_JOB = 0x80;
    private static final int END_OF_PAGE = 0x82;
    /**
     * Bytes that follow an end-of-page type byte; they are read and discarded.
     */
    private static final int END_OF_PAGE_HEADER = 10;
    private static final int DATA_HEADER = 11;

    private final ScanCommandContext context;

    public ScanCommandExecuteScan(ScanCommandContext context) {
        this.context = context;
    }

    @Override
    byte[] request() {
        ScanCommandContext.ScanArea a = context.scanArea;
        // command() drops null lines, so the JPEG quality is sent only for JPEG and ground colour
        // only for levels of 0 or more.
        return command('X',
                "R=" + context.resolution.x + "," + context.resolution.y,
                "M=" + context.scanMode.command,
                "C=" + context.compression.command,
                context.compression == ScanCommandParameters.DataCompression.JPEG ? "J=" + context.jpegQuality.command : null,
                "B=" + context.brightness,
                "N=" + context.contrast,
                "A=" + a.XStart + "," + a.YStart + "," + a.XEnd + "," + a.YEnd,
                "D=" + (context.duplex == Duplex.Simplex ? "SIN" : "DUP"),
                context.groundColorCorrectionLevel >= 0 ? "G=" + context.groundColorCorrectionLevel : null);
    }

    @Override
    ScanState readResponse(ScanCommandClient client) throws IOException {
        boolean jpeg = context.compression == ScanCommandParameters.DataCompression.JPEG;
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        int pageNumber = 1;
        while (true) {
            // Checked only between records; a read that is already waiting ends because cancel
            // closes the socket.
            if (client.isCanceled()) {
                return ScanState.ErrorScanApplicationHostError;
            }
            int type = client.readByte();
            if (type == END_OF_JOB) {
                client.notifyProgress(100);
                return ScanState.Success;
            }
            if (type == END_OF_PAGE) {
                client.readFully(END_OF_PAGE_HEADER);
                client.notifyImage(new ScanImage(page.toByteArray(), pageNumber, jpeg));
                page.reset();
                pageNumber++;
                continue;
            }
            if (type >= 0xC0) {
                return errorState(type);
            }
            byte[] header = client.readFully(DATA_HEADER);
            // Length from header bytes 9 and 10, low byte first: 0x00 then 0x10 gives 4096 data
            // bytes.
            int length = (header[DATA_HEADER - 2] & 0xff) | ((header[DATA_HEADER - 1] & 0xff) << 8);
            page.write(client.readFully(length));
            client.notifyAlive();
        }
    }

    /**
     * Error types 0xC2 to 0xC5 have their own states; 0xC0, 0xC1 and anything above 0xC5 become
     * ErrorScanUnknown.
     */
    private static ScanState errorState(int code) {
        switch (code) {
            case 0xC2:
                return ScanState.ErrorScanNoPaper;
            case 0xC3:
                return ScanState.ErrorScanDocumentJam;
            case 0xC4:
                return ScanState.ErrorScanCoverOpen;
            case 0xC5:
                return ScanState.ErrorScanScannerBusy;
            default:
                return ScanState.ErrorScanUnknown;
        }
    }
}
