/*
 * Turns a list of page image files into the byte stream of a JPEG-based printer job and hands it
 * to a callback block by block. buildDataBlocksInternal sets the order: one job-start block first,
 * then one block per file. For each file, createPrintableData decodes, scales, possibly rotates
 * and re-encodes the image, and makeCommandJpegFile splits it into headed chunks; these are paired
 * with page-start and page-end bytes from a single BrotherJpegCommand instance. That instance
 * holds mutable command byte arrays: jobStart fills them from the printer's PDL and the print
 * parameters, and pageStart patches them per page, so jobStart must run before any page, and page
 * order sets the duplex side byte. An optional blank page, repeated copies, the job end and a
 * separate cancel block close the job.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.util.MemoryUtil;
import com.obvovan.sdk.common.util.ShortByteArray;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.libnative.print.image.NativePrintImageUtil;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PDLLabelJpegBuilder extends PageDescriptionLanguageBuilder {
    /**
     * Placeholder byte in mJobIn and mDocumentResolution. initJob overwrites both
     * mDocumentResolution slots on every path, while mJobIn[2] is sent with this value.
     */
    private static final int ARG = 2;
    /**
     * Memory budget in megabytes and channel count passed to MemoryUtil.mayProcessImage before the
     * native rotation fallback; if that check fails, the original OutOfMemoryException is
     * rethrown.
     */
    private static final double ENOUGH_MEMORY_MB_FOR_IMAGE = 32;
    private static final double COLOR_CHANNEL = 3;

    /**
     * Holds the command byte sequences of one job and returns them per stage. The arrays are
     * instance state mutated in place: initJob sets job-wide bytes, and initPage sets size,
     * resolution and duplex side per page. One instance therefore serves one job, in the call
     * order jobStart, then pageStart/pageEnd per page, then copySeparate, then jobEnd.
     */
    public static class BrotherJpegCommand {
        private static final int JPEG_COMMAND_SEPARATORSIZE = 4096;
        private Printer mPrinter;
        private PrintParameters mParameters;
        /**
         * initJob chooses byte 4 from the PDL: 0x0C, 0x0D, 0xF0, or the default 0x0B.
         */
        private byte[] mJobIn = {0x1B, 0x7C, ARG, 0x00, 0x0B};
        private byte[] mPrinterInit = {0x1B, 0x40};
        private byte[] mDocumentResolution = {0x52, ARG, ARG};
        private byte[] mInputResolution = {0x71, 0x01, 0x01};
        /**
         * The four bytes after the command byte are never sent as written here; initPage replaces
         * them with the page width and height before every pageStart.
         */
        private byte[] mInputImagePixel = {0x70, 0x12, 0x34, 0x56, 0x78};
        private byte[] mSetColor = {0x49, 0x31};
        private byte[] mPrintDirection = {0x44, 0x00};
        private byte[] mPaperThickness = {0x4E, 0x04, 0x00};
        private byte[] mPaperKind = {0x4E, 0x05, 0x00};
        private byte[] mTray = {0x54, 0x03};
        private byte[] mPaperSize = {0x73, 0x01};
        /**
         * initJob resets bytes 1 to 8 to zero, so the 0x46 values here are never emitted.
         */
        private byte[] mPaperMargin = {0x53, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00};
        private byte[] mColorMatching = {0x68, 0x00};
        private byte[] mYokomePaper = {0x79, 0x00};
        private byte[] mDuplex = {0x32, 0x52, 0x01}; // interlace
        private byte[] mDuplexOrientation = {0x32, 0x54, 0x00};
        private byte[] mVerticalPosition = {0x59, 0x00, 0x00};
        private byte[] mHorizontalPosition = {0x58, 0x00, 0x00};
        /**
         * Bytes 4 and 7 are set only for isBrjpc printers, from cdLabelColorMatching; other PDLs
         * send these initial values.
         */
        private byte[] mLabelPrintQuality = {0x55, 0x54, 0x04, 0x00, 0x00, 0x01, 0x00, 0x52};
        private byte[] mPageEnd = {0x47, 0x00, 0x00, (byte) 0xFF};

        /**
         * Allocated by initJob as 4096 zero bytes. It stays null until jobStart runs, so jobEnd
         * and copySeparate rely on jobStart having been called first.
         */
        private byte[] mJobSeparator;
        /**
         * Counts pageStart calls across the job, including the padding blank page, and selects the
         * duplex side byte in initPage.
         */
        private int mPageIndex = 0;

        public BrotherJpegCommand(Printer printer, PrintParameters parameters) {
            mPrinter = printer;
            mParameters = parameters;
        }

        /**
         * Resets the job-wide command bytes through initJob, then emits an optional PJL header,
         * the zero separator, the job-in command and the printer init. isBrjpc and isJpegCommand
         * test disjoint PDL sets, so the header goes only to isBrjpc printers.
         */
        public byte[] jobStart() throws UnsupportedEncodingException {
            initJob();
            ShortByteArray buf = new ShortByteArray();
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter))
                buf.put(BrJPCPJL.jobStart(mParameters, mPrinter));
            buf.put(mJobSeparator);
            buf.put(mJobIn);
            buf.put(mPrinterInit);
            return buf.toArray();
        }

        /**
         * Closes the job with the printer init, followed by the zero separator for isJpegCommand
         * printers or the PJL end-of-job string for isBrjpc printers. Any other PDL gets only the
         * init.
         */
        public byte[] jobEnd() throws UnsupportedEncodingException {
            ShortByteArray buf = new ShortByteArray();
            buf.put(mPrinterInit);
            if (isJpegCommand(mPrinter))
                buf.put(mJobSeparator);
            else if (isBrjpc(mPrinter))
                buf.put(BrJPCPJL.jobEnd());
            return buf.toArray();
        }


        /**
         * For isBrjpc printers, restarts the stream between copies: init, a PJL header carrying
         * copyNumber, then the same separator, job-in and init that jobStart sends. For other PDLs
         * nothing is put into the buffer.
         */
        public byte[] copySeparate(int copyNumber) throws UnsupportedEncodingException {
            ShortByteArray buf = new ShortByteArray();
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter)) {
                byte[] copySeparate = BrJPCPJL.copySeparate(copyNumber);
                buf.put(mPrinterInit);
                buf.put(copySeparate);
                buf.put(mJobSeparator);
                buf.put(mJobIn);
                buf.put(mPrinterInit);
            }
            return buf.toArray();
        }

        /**
         * Runs initPage before assembling, so the returned bytes carry this page's size,
         * resolution and duplex side. Each call uses up one page index.
         */
        public byte[] pageStart(int printWidth, int printHeight, int resolution) throws UnsupportedEncodingException {
            initPage(printWidth, printHeight, resolution);

            ShortByteArray buf = new ShortByteArray();
            buf.put(mJobIn);
            buf.put(mDocumentResolution);
            buf.put(mInputResolution);
            buf.put(mInputImagePixel);
            buf.put(mSetColor);
            buf.put(mPrintDirection);
            // isBrjpc printers never receive the paper-thickness command.
            if (!isBrjpc(mPrinter))
                buf.put(mPaperThickness);
            buf.put(mPaperKind);
            buf.put(mTray);
            buf.put(mPaperSize);
            buf.put(mPaperMargin);
            buf.put(mColorMatching);
            buf.put(mYokomePaper);
            // Duplex commands go out only when duplex is not Simplex and the PDL is either outside
            // the isJpegCommand set or is Jpeg_BHS13. Only the AutoPageFlip PDL also gets the
            // orientation command.
            if ((!isJpegCommand(mPrinter) || mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) && mParameters.duplex != Duplex.Simplex) {
                buf.put(mDuplex);
                if (mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip)
                    buf.put(mDuplexOrientation);
            }
            buf.put(mVerticalPosition);
            buf.put(mHorizontalPosition);
            buf.put(mLabelPrintQuality);
            return buf.toArray();
        }

        /**
         * True for the four Jpeg_ PDLs. These get the zero separator at job end and no PJL
         * wrapping.
         */
        public static boolean isJpegCommand(Printer printer) {
            return printer.printerPDL == PrinterPDL.Jpeg_BH11 ||
                    printer.printerPDL == PrinterPDL.Jpeg_BHmini11 ||
                    printer.printerPDL == PrinterPDL.Jpeg_BH9 ||
                    printer.printerPDL == PrinterPDL.Jpeg_BHS13;
        }

        /**
         * True for the ManualPageFlip and AutoPageFlip PDLs. These get the PJL header and copy
         * separators, the 0xF0-based values in initJob, and no paper-thickness command.
         */
        public static boolean isBrjpc(Printer printer) {
            return printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip ||
                    printer.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip;
        }

        /**
         * Matches only the BHS15 model printing on A5. For that case, long- and short-edge binding
         * are swapped, both in the PJL BINDING value and in the duplex orientation byte.
         */
        private static boolean isBHS15A5(Printer printer, PrintParameters parameters) {
            return DeviceModelType.BHS15.equals(printer.deviceModel)
                    && MediaSize.A5.equals(parameters.paperSize);
        }

        /**
         * Fixed four bytes. The page block pairs them with the chunked image file built by
         * makeCommandJpegFile.
         */
        public byte[] pageEnd() throws UnsupportedEncodingException {
            ShortByteArray buf = new ShortByteArray();
            buf.put(mPageEnd);
            return buf.toArray();
        }

        /**
         * Returns the same bytes as jobEnd; buildDataBlocksInternal hands them out as a separate
         * cancel block.
         */
        public byte[] jobCancel() throws UnsupportedEncodingException {
            ShortByteArray buf = new ShortByteArray();
            buf.put(jobEnd());
            return buf.toArray();
        }

        /**
         * Builds a page with no image data. Because it goes through pageStart, it also uses up a
         * page index and shifts the duplex side for later pages.
         */
        public byte[] lastEmptyPage(int printWidth, int printHeight, int resolution) throws UnsupportedEncodingException {
            ShortByteArray buf = new ShortByteArray();
            buf.put(pageStart(printWidth, printHeight, resolution));
            buf.put(pageEnd());
            return buf.toArray();
        }

        /**
         * Fills the job-wide bytes in place from the PDL and the parameters. It also allocates
         * mJobSeparator, so it must run before any method that sends the separator.
         */
        private void initJob() {
            switch (mPrinter.printerPDL) {
                case Jpeg_BH11:
                case Jpeg_BHmini11:
                    mJobIn[4] = 0x0C;
                    break;
                case Jpeg_BHS13:
                    mJobIn[4] = 0x0D;
                    break;
                case BrotherCommonPDL_ManualPageFlip:
                case BrotherCommonPDL_AutoPageFlip:
                    mJobIn[4] = (byte) 0xF0;
                    break;
                default:
                    mJobIn[4] = 0x0B;
                    break;
            }
            // In the non-isBrjpc branch, document resolution is 0x03/0x04 for every media type.
            // Only the paper kind differs: 0x0e for the two photographic types, 0x0d otherwise.
            // Color keeps its current byte unless BlackAndWhite is requested.
            if (mPrinter.printerPDL != PrinterPDL.BrotherCommonPDL_ManualPageFlip &&
                    mPrinter.printerPDL != PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                switch (mParameters.mediaType) {
                    case Photographic:
                        mDocumentResolution[1] = 0x03;
                        mDocumentResolution[2] = 0x04;
                        mPaperKind[2] = 0x0e;
                        break;
                    case PhotographicCDLabel:
                        mDocumentResolution[1] = 0x03;
                        mDocumentResolution[2] = 0x04;
                        mPaperKind[2] = 0x0e;
                        break;
                    default:
                        mDocumentResolution[1] = 0x03;
                        mDocumentResolution[2] = 0x04;
                        mPaperKind[2] = 0x0d;
                        break;
                }
                if (mParameters.colorProcessing == ColorProcessing.BlackAndWhite)
                    mSetColor[1] = 0x30;
            } else {
                // In the isBrjpc branch, resolution, print direction and color use 0xF0-based
                // values; color is 0xF0 for BlackAndWhite and 0xF1 otherwise.
                mDocumentResolution[1] = (byte) 0xF0;
                mDocumentResolution[2] = (byte) 0xF0;
                switch (mParameters.mediaType) {
                    case Photographic:
                        mPaperKind[2] = 0x0e;
                        break;
                    case PhotographicCDLabel:
                        mPaperKind[2] = 0x0e;
                        break;
                    default:
                        mPaperKind[2] = 0x0d;
                        break;
                }
                // SlowDryPrint sets the two label-quality bytes to 0x01 and 0x51; any other value
                // restores 0x00 and 0x52.
                switch (mParameters.cdLabelColorMatching) {
                    case SlowDryPrint:
                        mLabelPrintQuality[4] = 0x01;
                        mLabelPrintQuality[7] = 0x51;
                        break;
                    default:
                        mLabelPrintQuality[4] = 0x00;
                        mLabelPrintQuality[7] = 0x52;
                        break;
                }
                mPrintDirection[1] = (byte) 0xF0;
                if (mParameters.colorProcessing == ColorProcessing.BlackAndWhite)
                    mSetColor[1] = (byte) 0xF0;
                else
                    mSetColor[1] = (byte) 0xF1;
            }

            // Letter, A4 and B5/JISB5 use different codes on Jpeg_BHS13. Sizes with no case keep
            // the current byte, which is 0x01 from the initializer on a fresh instance.
            switch (mParameters.paperSize) {
                case Letter:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13)
                        mPaperSize[1] = 0x2B;
                    else
                        mPaperSize[1] = 0x00;
                    break;
                case A4:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13)
                        mPaperSize[1] = 0x2A;
                    else
                        mPaperSize[1] = 0x01;
                    break;
                case Legal:
                    mPaperSize[1] = 0x02;
                    break;
                case A3:
                    mPaperSize[1] = 0x1E;
                    break;
                case Ledger:
                    mPaperSize[1] = 0x1D;
                    break;
                case JISB4:
                case B4:
                    mPaperSize[1] = 0x1F;
                    break;
                case Hagaki:
                    mPaperSize[1] = 0x11;
                    break;
                case JISB5:
                case B5:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13)
                        mPaperSize[1] = 0x2D;
                    else
                        mPaperSize[1] = 0x04;
                    break;
                case A5:
                    mPaperSize[1] = 0x07;
                    break;
                case A6:
                    mPaperSize[1] = 0x0B;
                    break;
                case B6:
                    mPaperSize[1] = 0x08;
                    break;
                case Photo2L:
                    mPaperSize[1] = 0x19;
                    break;
                case PhotoL:
                    mPaperSize[1] = 0x18;
                    break;
                case Index4x6:
                    mPaperSize[1] = 0x14;
                    break;
                case CDLabel:
                    mPaperSize[1] = 0x24;
                    break;
                default:
                    break;
            }

            mPaperMargin[1] = 0x00;
            mPaperMargin[2] = 0x00;
            mPaperMargin[3] = 0x00;
            mPaperMargin[4] = 0x00;
            mPaperMargin[5] = 0x00;
            mPaperMargin[6] = 0x00;
            mPaperMargin[7] = 0x00;
            mPaperMargin[8] = 0x00;

            // Only SlowDryPrint and CopyQuality change this byte; other values leave it as it was.
            switch (mParameters.colorMatching) {
                case SlowDryPrint:
                    mColorMatching[1] = 0x01;
                    break;
                case CopyQuality:
                    mColorMatching[1] = 0x08;
                    break;
                default:
                    break;
            }

            // Long-edge flip gives orientation 0 and short-edge gives 1, reversed for BHS15 on A5.
            // Simplex leaves the byte unchanged, and pageStart sends it only for the AutoPageFlip
            // PDL.
            if (mParameters.duplex == Duplex.FlipOnLongEdge) {
                mDuplexOrientation[2] = (byte) (isBHS15A5(mPrinter, mParameters) ? 1 : 0);
            } else if (mParameters.duplex == Duplex.FlipOnShortEdge) {
                mDuplexOrientation[2] = (byte) (isBHS15A5(mPrinter, mParameters) ? 0 : 1);
            }


            // A fresh zero-filled 4096-byte array on every job start; Arrays.fill repeats the
            // zeroing a new Java array already has.
            mJobSeparator = new byte[JPEG_COMMAND_SEPARATORSIZE];
            Arrays.fill(mJobSeparator, (byte) 0);
        }

        /**
         * Sets the per-page image size, resolution code and duplex side, then advances mPageIndex.
         */
        private void initPage(int printWidth, int printHeight, int resolution) {
            // Width and height go low byte first, so each must fit in 16 bits. Example: width 2480
            // gives 2480 % 256 = 176 and 2480 / 256 = 9; height 3508 gives 180 and 13.
            mInputImagePixel[1] = (byte) (printWidth % 256);
            mInputImagePixel[2] = (byte) (printWidth / 256);
            mInputImagePixel[3] = (byte) (printHeight % 256);
            mInputImagePixel[4] = (byte) (printHeight / 256);

            // Only 300, 600 and 1200 dpi map to codes 1, 2 and 3 on both axes; any other value
            // sends 0.
            switch (resolution) {
                case 300:
                    mInputResolution[1] = 0x01;
                    mInputResolution[2] = 0x01;
                    break;
                case 600:
                    mInputResolution[1] = 0x02;
                    mInputResolution[2] = 0x02;
                    break;
                case 1200:
                    mInputResolution[1] = 0x03;
                    mInputResolution[2] = 0x03;
                    break;
                default:
                    mInputResolution[1] = 0x00;
                    mInputResolution[2] = 0x00;
                    break;
            }

            // Pages alternate sides by index: the first, third and fifth pageStart calls get 0x01,
            // the second and fourth get 0x02. The value is fixed into the bytes returned now, so
            // copies that reuse stored blocks repeat it.
            if (mParameters.duplex != Duplex.Simplex) {
                if (mPageIndex % 2 == 0)
                    mDuplex[2] = 0x01;
                else
                    mDuplex[2] = 0x02;
            }
            ++mPageIndex;
        }

        /**
         * Builds the PJL text that wraps the stream for isBrjpc printers; all output is encoded as
         * UTF-8.
         */
        private static class BrJPCPJL {
            private static final String PJL_COPY_START = "@PJL SET COPY=1\n@PJL ENTER LANGUAGE=BRJPC\n";
            private static final String PJL_COPY_SEPARATE_PRE = "\033%-12345X@PJL\n";
            private static final String PJL_COPY_SEPARATE = "@PJL SET COPY=%d\n@PJL ENTER LANGUAGE=BRJPC\n";
            private static final String PJL_JOB_END = "\033%-12345X@PJL EOJ\n\033%-12345X";
            private static final String PJL_SET_PAPER = "@PJL SET PAPER=%s\n";
            private static final String PJL_JOB_START = "\033%-12345X@PJL\n@PJL JOB\n";
            /**
             * Nine %s slots, filled in order by jobStart: render mode, media type, duplex, print
             * quality, output destination, source tray, then the mailbox-full line, the OUTBIN
             * line and the language-entry text.
             */
            private static final String PJL_JOB_PARAM = "@PJL SET RENDERMODE=%s\n" +
                    "@PJL SET MEDIATYPE=%s\n" +
                    "@PJL SET COPIES=1\n" +
                    "@PJL SET ORIENTATION=PORTRAIT\n" +
                    "@PJL SET DUPLEX=%s\n" + // Duplex
                    "@PJL SET PRINTQUALITY=%s\n" + // print quality
                    "@PJL SET DATAOUTPUTDESTINATION=%s\n" +
                    "@PJL SET FUNCTYPE=IPRINT\n" +
                    "@PJL SET SOURCETRAY=%s\n" + // Paper Feeding
                    "%s%s%s";

            /**
             * Maps each parameter to its PJL value. Some values carry extra PJL lines inside them,
             * such as COLORADAPT after the render mode and BINDING after DUPLEX=ON.
             */
            static byte[] jobStart(PrintParameters parameters, Printer printer) throws UnsupportedEncodingException {
                String renderMode;
                if (parameters.colorProcessing == ColorProcessing.FullColor) {
                    renderMode = "COLOR" + "\n" + "@PJL SET COLORADAPT=ON";
                } else {
                    renderMode = "GRAYSCALE" + "\n" + "@PJL SET COLORADAPT=OFF";
                }

                String printDestination;
                switch (parameters.colorMatching) {
                    case CopyQuality:
                        printDestination = "COPY";
                        break;
                    default:
                        printDestination = "PRINT";
                        break;
                }

                String duplex;
                if (parameters.duplex == Duplex.FlipOnLongEdge) {
                    // Example: FlipOnLongEdge normally yields DUPLEX=ON followed by
                    // BINDING=LONGEDGE, but BHS15 on A5 yields SHORTEDGE.
                    duplex = "ON\n@PJL SET BINDING=" + (isBHS15A5(printer, parameters) ? "SHORTEDGE" : "LONGEDGE");
                } else if (parameters.duplex == Duplex.FlipOnShortEdge) {
                    duplex = "ON\n@PJL SET BINDING=" + (isBHS15A5(printer, parameters) ? "LONGEDGE" : "SHORTEDGE");
                } else {
                    duplex = "OFF";
                }

                String printQuality;
                if (parameters.quality == PrintQuality.Eco) {
                    printQuality = "DRAFT";
                } else {
                    printQuality = "NORMAL";
                }

                // Only Photographic and InkjetPaper change the PJL media type; everything else
                // stays REGULAR.
                String mediaType = "REGULAR";
                switch (parameters.mediaType) {
                    case Photographic:
                        mediaType = "GLOSSY";
                        break;
                    case InkjetPaper:
                        mediaType = "THICK2";
                        break;
                    default:
                        break;
                }

                // For the Mx_Sorter and Auto_Output trays, COPY=1 is set before entering the
                // language; these are the same trays for which copySeparate later sends per-copy
                // COPY values.
                String paperEjection = "@PJL ENTER LANGUAGE=BRJPC\n";
                if (PaperEjectionTray.Mx_Sorter.equals(parameters.ejectionTray) ||
                        PaperEjectionTray.Auto_Output.equals(parameters.ejectionTray))
                    paperEjection = "@PJL SET COPY=1\n" + paperEjection;

                // The source tray text is taken as is from the feeding tray's brpclCommand. An
                // OUTBIN line is added only when the ejection tray is not Unknown.
                String allocatePaperSource = parameters.feedingTray.brpclCommand;
                String outBinCommand = "";
                if (parameters.ejectionTray != PaperEjectionTray.Unknown)
                    outBinCommand = "@PJL SET OUTBIN=" + parameters.ejectionTray.pclCommand + "\n";
                return (PJL_JOB_START + String.format(PJL_JOB_PARAM, renderMode, mediaType, duplex, printQuality, printDestination, allocatePaperSource
                        , (parameters.useStdTrayWhenFull ? "@PJL SET AVOIDMAILBOXFULL=ON\n" : "")
                        , outBinCommand, paperEjection)).getBytes("UTF-8");
            }

            static byte[] jobEnd() throws UnsupportedEncodingException {
                return PJL_JOB_END.getBytes("UTF-8");
            }


            /**
             * Locale.US keeps the copy number in ASCII digits whatever the device locale.
             */
            static byte[] copySeparate(int copyIndex) throws UnsupportedEncodingException {
                return (PJL_COPY_SEPARATE_PRE + String.format(Locale.US, PJL_COPY_SEPARATE, copyIndex)).getBytes("UTF-8");
            }
        }
    }

    protected PDLLabelJpegBuilder(Printer printer, Callback cancelChecker) {
        super(printer, cancelChecker);
    }

    /**
     * Emits the whole job through the callback in stream order. Pages are built one at a time and
     * kept in blocks, so later copies resend the same page blocks instead of rebuilding images.
     * The job-end block follows, and the cancel block is reported last through its own callback.
     */
    @Override
    protected void buildDataBlocksInternal(Printer printer, PrintParameters parameters, List<File> mPrintJpegFileInfoList, File tempBaseDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        BrotherJpegCommand command = new BrotherJpegCommand(printer, parameters);
        callback.OnDataBlockCreated(new PrintDataBlockJob(command.jobStart(), false));

        int numPages = mPrintJpegFileInfoList.size();
        // Integer share of the progress range per page. With 3 pages each gets 33, so page i
        // covers 33 units starting at i * 33.
        int progress = 100 / numPages;

        List<PrintDataBlockPage> blocks = new ArrayList<>();
        int imageDPI = 0, imageHeight = 0, imageWidth = 0;
        for (int i = 0; i < mPrintJpegFileInfoList.size(); ++i) {
            Tool.ValueCoordinator progressCoordinator = new Tool.ValueCoordinator(100, i * progress, progress);
            File imageFile = mPrintJpegFileInfoList.get(i);
            // Checked before any decoding, so a missing or unreadable input fails the whole build
            // with IOException.
            if (!imageFile.exists() || !imageFile.isFile() || !imageFile.canRead())
                throw new IOException("jLpr Error opening print file");

            // Cancellation is polled between pages and inside createPrintableData, and is reported
            // by throwing IOException.
            if (isCanceled())
                throw new IOException("Creation should not be continued more.");

            notifyCreationProgress(progressCoordinator.coordinateValueInRange(25));

            PrintableData printableData = createPrintableData(printer, parameters, imageFile, i, tempBaseDir);
            notifyCreationProgress(progressCoordinator.coordinateValueInRange(50));

            // pageStart is called here, so the order of this loop sets each page's duplex side.
            PrintDataBlockPage block = new PrintDataBlockPage(command.pageStart(printableData.mWidth, printableData.mHeight, printableData.mDpi),
                    command.pageEnd(),
                    printableData.mDataPath);
            blocks.add(block);
            callback.OnDataBlockCreated(block);
            // Only the last page's size and dpi survive the loop; they size the blank padding
            // page.
            imageDPI = printableData.mDpi;
            imageWidth = printableData.mWidth;
            imageHeight = printableData.mHeight;
            notifyCreationProgress(progressCoordinator.coordinateValueInRange(100));
        }

        // For interlace mode, if the number of pages is odd, add an empty page at the end
        if (parameters.duplex != Duplex.Simplex && mPrintJpegFileInfoList.size() % 2 == 1) {
            // The blank page is made at the last page's size and wrapped into chunks like a real
            // page. Its pageStart call takes the next duplex index, so an odd page count becomes
            // even before copies repeat the set.
            File data = makeCommandJpegFile(BitmapPrintUtils.createBlankJpegFile(imageWidth, imageHeight, tempBaseDir), tempBaseDir);
            PrintDataBlockPage block = new PrintDataBlockPage(command.pageStart(imageWidth, imageHeight, imageDPI), command.pageEnd(),
                    data);
            callback.OnDataBlockCreated(block);
            blocks.add(block);
        }

        // numBlocks is taken after padding, so each copy includes the blank page too. With copies
        // = 3, the loop runs for i = 1 and 2 and sends copy numbers 2 and 3.
        int numBlocks = blocks.size();
        for (int i = 1; i < parameters.copies; i++) {
            // Copy separators are sent only for Auto_Output and Mx_Sorter, and copySeparate itself
            // adds bytes only for isBrjpc printers.
            if (parameters.ejectionTray == PaperEjectionTray.Auto_Output ||
                    parameters.ejectionTray == PaperEjectionTray.Mx_Sorter) {
                callback.OnDataBlockCreated(new PrintDataBlockCopySeparate(command.copySeparate(i + 1)));
            }
            for (int j = 0; j < numBlocks; ++j) {
                callback.OnDataBlockCreated(blocks.get(j));
            }
        }
        callback.OnDataBlockCreated(new PrintDataBlockJob(command.jobEnd(), false));
        // The cancel bytes are built after jobEnd and passed through OnCancelBlockCreated, outside
        // the normal block sequence.
        callback.OnCancelBlockCreated(new PrintDataBlockCancel(command.jobCancel(), true));
    }

    /**
     * Decodes and scales the file and renders it onto a page-sized bitmap. It rotates the bitmap
     * when PDL, paper size, duplex mode and page parity require, writes it as a JPEG at quality
     * 100, and wraps that file in chunk headers. The returned width and height belong to the
     * final, possibly rotated image, which pageStart then sends.
     */
    private PrintableData createPrintableData(Printer printer, PrintParameters parameters, File imageFile, int index, File tempBaseDir) throws IOException, OutOfMemoryException {
        PrintableData data = new PrintableData();

        // The larger of the two resolution axes is used both for the pixel size and for the dpi
        // sent to the printer.
        int resolution = parameters.resolution.width > parameters.resolution.height ? parameters.resolution.width : parameters.resolution.height;
        MediaSize currentPaperSize = parameters.paperSize;
        PrintMargin.PrintableArea printableArea = parameters.margin.getPrintableArea(currentPaperSize, printer.modelType);
        // Example: a printable width of 8.0 at 300 dpi gives pixelWidth 2400.0; the cast to int
        // when rendering drops any fraction.
        double pixelWidth = printableArea.width * (double) resolution;
        double pixelHeight = printableArea.height * (double) resolution;

        int imageWidth = 0;
        int imageHeight = 0;
        File targetImageFile = null;

        BitmapPrintUtils.ScaledBitmap decodedBitmap = BitmapPrintUtils.decodeScaled(imageFile.getPath(), parameters);
        if (null == decodedBitmap || null == decodedBitmap.bitmap)
            throw new IOException();

        if (isCanceled())
            throw new IOException("Creation should not be continued more.");

        Bitmap printBitmap = decodedBitmap.bitmap;
        if (decodedBitmap.isEnlarged()) {
            decodedBitmap.applyToSettings(parameters);
        }
        Bitmap printableBitmap = BitmapPrintUtils.renderPage(printBitmap, (int) pixelWidth, (int) pixelHeight,
                new BitmapPrintUtils.PrintOptions(parameters));

        if (printBitmap.isRecycled()) {
            printBitmap.recycle();
        }

        if (isCanceled())
            throw new IOException("Creation should not be continued more.");

        targetImageFile = File.createTempFile("temp", ".jpq", tempBaseDir);
        FileOutputStream fos;
        OutOfMemoryException oom;
        try {
            // Jpeg_BHS13 on A4, Letter, B5 or JISB5 always turns the page 90 degrees, or 270 for
            // odd-index pages under FlipOnShortEdge. On A5 or A6, only odd-index pages under
            // FlipOnLongEdge turn 180. ManualPageFlip turns odd-index pages 180 under
            // FlipOnShortEdge. The index is the position in the input list, so index 1 is the
            // second page.
            if (printer.printerPDL == PrinterPDL.Jpeg_BHS13) {
                if (currentPaperSize == MediaSize.A4 || currentPaperSize == MediaSize.Letter || currentPaperSize == MediaSize.B5 || currentPaperSize == MediaSize.JISB5) {
                    if (parameters.duplex == Duplex.FlipOnShortEdge && index % 2 != 0)
                        printableBitmap = BitmapPrintUtils.rotateBitmap(printableBitmap, 270);
                    else
                        printableBitmap = BitmapPrintUtils.rotateBitmap(printableBitmap, 90);
                } else if (currentPaperSize == MediaSize.A5 || currentPaperSize == MediaSize.A6) {
                    if (parameters.duplex == Duplex.FlipOnLongEdge && index % 2 != 0)
                        printableBitmap = BitmapPrintUtils.rotateBitmap(printableBitmap, 180);
                }
            } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                if (parameters.duplex == Duplex.FlipOnShortEdge && index % 2 != 0)
                    printableBitmap = BitmapPrintUtils.rotateBitmap(printableBitmap, 180);
            }

            if (isCanceled())
                throw new IOException("Creation should not be continued more.");

            // Read after rotation, so a quarter turn swaps the sizes reported to pageStart.
            imageWidth = printableBitmap.getWidth();
            imageHeight = printableBitmap.getHeight();

            fos = new FileOutputStream(targetImageFile);
            printableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!targetImageFile.exists() || !targetImageFile.isFile() || !targetImageFile.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
        } catch (OutOfMemoryException e) {
            // Rotating the bitmap in memory failed, so rotate the saved file natively instead
            oom = e;

            // The unrotated bitmap is saved to a new temp file first because the native rotation
            // reads from one file and writes to another.
            targetImageFile = File.createTempFile("temp", ".jpq", tempBaseDir);
            fos = new FileOutputStream(targetImageFile);

            printableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            if (isCanceled())
                throw new IOException("Creation should not be continued more.");

            if (printer.printerPDL == PrinterPDL.Jpeg_BHS13) {
                if (currentPaperSize == MediaSize.A4 || currentPaperSize == MediaSize.Letter || currentPaperSize == MediaSize.B5 || currentPaperSize == MediaSize.JISB5) {
                    // Native rotation is tried only when MemoryUtil.mayProcessImage allows the
                    // page size with three channels and a 32 MB budget; otherwise the caught
                    // OutOfMemoryException is rethrown.
                    if (MemoryUtil.mayProcessImage(pixelWidth, pixelHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                        File spareFile = targetImageFile;
                        targetImageFile = File.createTempFile("temp", ".jpq", tempBaseDir);
                        if (parameters.duplex == Duplex.FlipOnShortEdge && index % 2 != 0)
                            NativePrintImageUtil.rotateImageFile(spareFile.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), targetImageFile.getPath(), 270);
                        else
                            NativePrintImageUtil.rotateImageFile(spareFile.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), targetImageFile.getPath(), 90);
                        imageWidth = printableBitmap.getHeight(); //After rotate (90,270)
                        imageHeight = printableBitmap.getWidth();
                    } else
                        throw oom;
                } else if (currentPaperSize == MediaSize.A5 || currentPaperSize == MediaSize.A6) {
                    if (MemoryUtil.mayProcessImage(pixelWidth, pixelHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                        File spareFile = targetImageFile;
                        targetImageFile = File.createTempFile("temp", ".jpq", tempBaseDir);
                        if (parameters.duplex == Duplex.FlipOnLongEdge && index % 2 != 0)
                            NativePrintImageUtil.rotateImageFile(spareFile.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), targetImageFile.getPath(), 180);
                        imageWidth = printableBitmap.getWidth();
                        imageHeight = printableBitmap.getHeight();
                    } else
                        throw oom;
                }
            } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                if (MemoryUtil.mayProcessImage(pixelWidth, pixelHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                    if (parameters.duplex == Duplex.FlipOnShortEdge && index % 2 != 0) {
                        File spareFile = targetImageFile;
                        targetImageFile = File.createTempFile("temp", ".jpq", tempBaseDir);
                        NativePrintImageUtil.rotateImageFile(spareFile.getPath(), printableBitmap.getWidth(), printableBitmap.getHeight(), targetImageFile.getPath(), 180);
                    }
                    imageWidth = printableBitmap.getWidth();
                    imageHeight = printableBitmap.getHeight();
                } else
                    throw oom;
            }
        } finally {
            // Runs on every path, including rethrown errors, so the rendered bitmap is recycled
            // whether it was saved or abandoned.
            if (null != printableBitmap) {
                printableBitmap.recycle();
                printableBitmap = null;
            }
        }

        if (isCanceled())
            throw new IOException("Creation should not be continued more.");

        // The written JPEG is re-wrapped into chunk-headed form, and the page block points at that
        // wrapped copy.
        data.mDataPath = makeCommandJpegFile(targetImageFile, tempBaseDir);
        data.mDpi = resolution;
        data.mWidth = imageWidth;
        data.mHeight = imageHeight;

        return data;
    }

    /**
     * Copies the JPEG into a new temp file in reads of at most 4096 bytes, writing a four-byte
     * header before each chunk: 0x47, the chunk length's low byte, its high byte, then a zero
     * byte.
     */
    private File makeCommandJpegFile(File data, File tempBaseDir) throws IOException {
        File output = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            output = File.createTempFile("temp", ".jpq", tempBaseDir);
            fis = new FileInputStream(data);
            fos = new FileOutputStream(output);
            byte[] readBuf = new byte[4096];
            int size = 0;
            byte[] imageCommandHeader = {0x47, 0x00, 0x00, (byte) 0x00};
            while ((size = fis.read(readBuf, 0, readBuf.length)) > 0) {
                // Example: a full 4096-byte chunk gives 0 and 16; a final 1000-byte chunk gives
                // 232 and 3. The 4096-byte buffer keeps the length within two bytes.
                imageCommandHeader[1] = (byte) (size % 256);
                imageCommandHeader[2] = (byte) (size / 256);
                fos.write(imageCommandHeader, 0, 4);
                fos.write(readBuf, 0, size);
                fos.flush();
            }
        } finally {
            // Each stream is closed in its own try, so a failing close of one does not skip the
            // other; close errors are printed, not thrown.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return output;
    }
}
