package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;
import com.obvovan.sdk.common.device.scanner.ScannerModelSize;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;

/**
 * Everything a scan session needs to know about the scan: the scanner, the settings and, once
 * worked out, the area to read.
 */
public class ScanCommandContext {

    /** A margin in millimetres. */
    public static class Margin {
        /**
         * Both values are in millimetres. finalizeScanArea uses width for the X margin and height
         * for the Y margin.
         */
        public double width;
        public double height;
    }

    /** The area to read, in dots. */
    public static class ScanArea {
        /**
         * After finalizeScanArea, XEnd is never below XStart and YEnd is never below YStart.
         */
        public int XStart;
        public int YStart;
        public int XEnd;
        public int YEnd;
    }

    public CountrySpec countrySpec = CountrySpec.Others;
    public ScannerModelSize modelSize = ScannerModelSize.A4;
    public ScannerModelType modelType = ScannerModelType.MFCScanner;
    public HorizontalAlignment hFBAlignment = HorizontalAlignment.LEFT;
    public HorizontalAlignment hADFAlignment = HorizontalAlignment.LEFT;
    public VerticalAlignment vFBAlignment = VerticalAlignment.TOP;
    public VerticalAlignment vADFAlignment = VerticalAlignment.TOP;
    public int brightness = 50;
    public int contrast = 50;
    public Duplex duplex = Duplex.Simplex;
    public ScanCommandParameters.ScanResolution resolution = new ScanCommandParameters.ScanResolution(300, 300);
    public ScanPaperSource paperSource = ScanPaperSource.AUTO;
    public MediaSize documentSize = MediaSize.A4;
    public ScanCommandParameters.ScanMode scanMode = ScanCommandParameters.ScanMode.CGRAY;
    public ScanCommandParameters.DataCompression compression = ScanCommandParameters.DataCompression.JPEG;
    public ScanCommandParameters.JpegQuality jpegQuality = ScanCommandParameters.JpegQuality.MID;
    public ScanSpecialMode special = ScanSpecialMode.NORMAL_SCAN;
    public boolean autoDocumentSizeScan = false;
    /** Ground colour removal, 0 (off) or higher; -1 leaves it to the scanner. */
    public int groundColorCorrectionLevel = -1;
    public Margin sideMargin = new Margin();
    public ScanArea scanArea = new ScanArea();

    public void setDocumentSize(MediaSize size) {
        // Null falls back to A4, so the area arithmetic always has a size.
        this.documentSize = size == null ? MediaSize.A4 : size;
    }

    /**
     * Makes the settings consistent with each other: raw data cannot be JPEG quality-coded,
     * black and white is never JPEG, and a corner scan reads the whole area.
     */
    public void validate() {
        // TEXT always forces NONE, replacing JPEG or RLENGTH.
        if (scanMode == ScanCommandParameters.ScanMode.TEXT) {
            compression = ScanCommandParameters.DataCompression.NONE;
        }
        if (special == ScanSpecialMode.CORNER_SCAN) {
            autoDocumentSizeScan = false;
        }
        // Clamped to 0..100: 120 becomes 100 and -5 becomes 0.
        brightness = Math.max(0, Math.min(100, brightness));
        contrast = Math.max(0, Math.min(100, contrast));
    }

    /**
     * Works out the area to read from the document size, the resolution the scanner chose and
     * its largest area, leaving the side margins out; the area never exceeds the scanner's.
     */
    public void finalizeScanArea(ScanCommandParameters.ScannerInformation info) {
        // The scanner's resolution is preferred because its maximum area is counted in dots at
        // that resolution.
        ScanCommandParameters.ScanResolution r = info.mResolution != null ? info.mResolution : resolution;
        // The size is multiplied by dots per inch, so it is in inches. For example, 8.5 at 300 dpi
        // gives 2550 dots.
        int width = (int) Math.round(documentSize.width * r.x);
        int height = (int) Math.round(documentSize.height * r.y);
        // Millimetres to dots: a 5 mm margin at 300 dpi is round(5 / 25.4 * 300) = 59 dots.
        int marginX = (int) Math.round(sideMargin.width / 25.4 * r.x);
        int marginY = (int) Math.round(sideMargin.height / 25.4 * r.y);
        // A maximum of zero or less counts as not given, so the document size itself becomes the
        // limit.
        int maxWidth = info.mMaxWidth > 0 ? info.mMaxWidth : width;
        int maxHeight = info.mMaxHeight > 0 ? info.mMaxHeight : height;
        width = Math.min(width, maxWidth);
        height = Math.min(height, maxHeight);
        // Any source other than ADF, including null, uses the flatbed alignment.
        HorizontalAlignment h = info.mSource == ScanPaperSource.ADF ? hADFAlignment : hFBAlignment;
        VerticalAlignment v = info.mSource == ScanPaperSource.ADF ? vADFAlignment : vFBAlignment;
        // Places the document inside the maximum area. For example, a width of 2550 centred in
        // 2592 starts at 21.
        int x = h == HorizontalAlignment.CENTER ? (maxWidth - width) / 2 : h == HorizontalAlignment.RIGHT ? maxWidth - width : 0;
        int y = v == VerticalAlignment.CENTER ? (maxHeight - height) / 2 : v == VerticalAlignment.BOTTOM ? maxHeight - height : 0;
        // Margins are taken off both sides: the start moves in by the margin and the end moves
        // back by it.
        scanArea.XStart = x + marginX;
        scanArea.YStart = y + marginY;
        // When the margins exceed the area, the end is held at the start, giving an empty area
        // rather than a reversed one.
        scanArea.XEnd = Math.max(scanArea.XStart, x + width - marginX);
        scanArea.YEnd = Math.max(scanArea.YStart, y + height - marginY);
    }
}
