package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanPaperSource;

/**
 * The values the scan commands carry.
 */
public final class ScanCommandParameters {

    /**
     * Only a holder for the nested types; it is not instantiated.
     */
    private ScanCommandParameters() {
    }

    /** Colour handling of a scan, with the scanner's name for it. */
    public enum ScanMode {
        TEXT("TEXT"),
        GRAY64("GRAY64"),
        CGRAY("CGRAY");

        /**
         * The text sent after M= in the information and scan commands.
         */
        public final String command;

        ScanMode(String command) {
            this.command = command;
        }
    }

    /** How the image data is compressed, with the scanner's name for it. */
    public enum DataCompression {
        NONE("NONE"),
        RLENGTH("RLENGTH"),
        JPEG("JPEG");

        /**
         * The text sent after C=; JPEG also makes the scan command send J=.
         */
        public final String command;

        DataCompression(String command) {
            this.command = command;
        }
    }

    /** JPEG quality, with the scanner's name for it. */
    public enum JpegQuality {
        LOW("LOW"),
        MID("MID"),
        HIGH("HIGH");

        /**
         * Sent after J=, only when compression is JPEG.
         */
        public final String command;

        JpegQuality(String command) {
            this.command = command;
        }
    }

    /** A scan resolution in dots per inch. */
    public static class ScanResolution {
        /**
         * Horizontal and vertical dpi may differ; both are sent as R=x,y.
         */
        public int x;
        public int y;

        public ScanResolution(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /** What the scanner reported for the requested settings. */
    public static class ScannerInformation {
        /** The source the document will be fed from; null when the scanner did not say. */
        public ScanPaperSource mSource;
        /** The resolution the scanner will use. */
        public ScanResolution mResolution;
        /** The largest area the scanner can read, in dots at that resolution. */
        public int mMaxWidth;
        /**
         * finalizeScanArea treats zero or less as not given.
         */
        public int mMaxHeight;
    }
}
