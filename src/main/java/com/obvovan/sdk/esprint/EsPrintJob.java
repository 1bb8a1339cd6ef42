/*
 * Prints a list of image files on a mobile roll printer through the ptouch SDK's Printer class.
 * bind must succeed first: it takes the device model and capabilities from the connector's
 * "IPJPrinter" interface and builds a Printer set up for either a Bluetooth or a network port.
 * commit then checks the job settings against those capabilities, renders each file to a temporary
 * PNG in a cache work directory, copies the settings into PrinterInfo through the to* converters,
 * and sends the pages one at a time. It reports a PrintState and returns a JobState, and it
 * deletes the work directory on the way out.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.print.pdl.BitmapPrintUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;

public class EsPrintJob extends PrintJob {
    protected Context context;
    private PJPrintParameters settings;
    private List<File> files;
    /**
     * Set by bind. commit reads its capabilities, so commit depends on an earlier bind that
     * returned true.
     */
    private PJPrinter pjPrinter = null;
    private Job.ProgressInterpolator jobProgress;
    /**
     * Created and configured in bind. commit reuses the same PrinterInfo, adds the job settings to
     * it and writes it back before printing.
     */
    protected Printer printer = null;

    public EsPrintJob(PJPrintParameters printerModel, Context context, List<File> files, Callback parameters) throws InvalidJobParametersException {
        super(printerModel, context, files, parameters);
        this.context = context;
        this.settings = printerModel;
        this.files = files;
        // Wraps the same callback given to the superclass. commit calls onNotifyProcessAlive after
        // each rendered page, and again before and after each page it prints.
        this.jobProgress = new Job.ProgressInterpolator(parameters);
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns true only when the connector is non-null and answers the "IPJPrinter" query. In
     * every other case nothing is bound and the printer field keeps its previous value.
     */
    @Override
    public boolean bind(IConnector iConnector) {
        if (iConnector != null) {
            IUnknown pjPrinterQuery = iConnector.queryInterface("IPJPrinter");
            if (pjPrinterQuery != null) {
                this.pjPrinter = ((IPJPrinter) pjPrinterQuery).getPJPrinter();
                // The identifier means a different thing for each branch below. For Bluetooth it
                // becomes the MAC address, and for the network connector it becomes the IP
                // address.
                String id = (String) iConnector.getConnectorIdentifier();
                this.printer = new Printer();
                PrinterInfo printerInfo = printer.getPrinterInfo();
                printerInfo.printerModel = pjPrinter.model.value;
                if (iConnector instanceof PJSeriesConnector) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        // A failure state is reported here, but binding still goes on and returns
                        // true. commit checks the adapter again before printing.
                        notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    } else {
                        printer.setBluetooth(mBluetoothAdapter);
                    }
                    printerInfo.macAddress = id;
                    printerInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // Clearing the IP address marks the Bluetooth port. commit tests ipAddress for
                    // emptiness to decide whether to recheck the Bluetooth adapter.
                    printerInfo.ipAddress = "";
                } else if (iConnector instanceof PJSeriesNetConnector) {
                    // Every "0x" substring is removed from the MAC string the network connector
                    // reports.
                    printerInfo.macAddress = ((PJSeriesNetConnector) iConnector).getMacAddress().replaceAll("0x", "");
                    printerInfo.ipAddress = id;
                    printerInfo.port = PrinterInfo.Port.NET;
                }
                printer.setPrinterInfo(printerInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes f scaled according to p and renders it into a bitmap sized to the printable area. It
     * writes that bitmap as a PNG into a new temp file under tempPath and returns the file's
     * absolute path. A failed decode becomes an IOException, and an OutOfMemoryError becomes an
     * OutOfMemoryException.
     */
    private String renderPage(PrintParameters p, File f, File tempPath) throws OutOfMemoryException, IOException {
        // Most recently created bitmap, released on every exit path
        Bitmap bitmap = null;
        try {
            File tempFile = File.createTempFile("temp", ".png", tempPath);
            int largeSide = Math.max(p.resolution.width, p.resolution.height);
            MediaSize mediaSize = p.paperSize;
            PrintMargin.PrintableArea printableArea = p.margin.getPrintableArea(mediaSize, PrinterModelType.PRINT_MOBILE_PJ);
            double width = printableArea.width * largeSide;
            double height = printableArea.height * largeSide;
            BitmapPrintUtils.ScaledBitmap scaledBitmap = BitmapPrintUtils.decodeScaled(f.getPath(), p);
            if (scaledBitmap != null && scaledBitmap.bitmap != null) {
                Bitmap source = scaledBitmap.bitmap;
                // Pointing bitmap at the decoded source first means the finally block recycles it
                // if renderPage throws.
                bitmap = source;
                // Only enlarged images are applied to p. This happens before PrintOptions is built
                // from p, so the render options take it into account.
                if (scaledBitmap.isEnlarged()) scaledBitmap.applyToSettings(p);
                bitmap = BitmapPrintUtils.renderPage(source, (int) width, (int) height, new BitmapPrintUtils.PrintOptions(p));
                // The decoded source is freed as soon as the rendered copy exists. bitmap now
                // refers to the rendered page, which the finally block recycles after the file is
                // written.
                if (!source.isRecycled()) source.recycle();
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return tempFile.getAbsolutePath();
            } else {
                throw new IOException();
            }
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        } catch (IOException e) {
            throw e;
        } finally {
            if (bitmap != null) bitmap.recycle();
        }
    }

    @Override
    public Job.JobState commit() {
        String filePaths;
        File workPath = null;
        try {
            PrinterInfo printerInfo = this.printer.getPrinterInfo();
            // An empty IP address means bind chose the Bluetooth port. In that case the adapter
            // must still be present and enabled when the job runs.
            if (printerInfo.ipAddress.equals("")) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    return Job.JobState.ErrorJobConnectionFailure;
                }
            }

            if (!verify(this.pjPrinter.capabilities, this.settings)) {
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // The printer case is checked separately from verify. It must be one of the cases the
            // bound device lists in its capabilities.
            if (!this.pjPrinter.capabilities.printerCase.contains(this.settings.printerCase)) {
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // workPath stays null until this point, so the early returns above leave the finally
            // block nothing to delete.
            workPath = createWorkDirectory(this.context.getCacheDir());
            List<String> pagePath = new ArrayList<>();
            // Every file is rendered before anything is sent, so a render failure stops the job
            // before any page prints.
            for (int j = 0; j < this.files.size(); ++j) {
                filePaths = renderPage(this.settings, this.files.get(j), workPath);
                pagePath.add(filePaths);
                this.jobProgress.onNotifyProcessAlive();
            }

            printerInfo.halftone = toHalftone(this.settings.halftone);
            printerInfo.pjFeedMode = toFeedMode(this.settings.feedMode);
            printerInfo.printMode = toPrintMode(this.settings.scale);
            printerInfo.valign = toVAlign(this.settings.vAlignment);
            printerInfo.align = toPrinterAlign(this.settings.hAlignment);
            printerInfo.paperSize = toPaperSize(this.settings.paperSize);
            printerInfo.rollPrinterCase = toRollCase(this.settings.printerCase);
            printerInfo.pjDensity = this.settings.density;
            printerInfo.skipStatusCheck = true;
            // Uncollated copies are left to the printer through numberOfCopies. For example, with
            // pages A,B and 3 copies, collate OFF sends A,B with numberOfCopies 3. Any other
            // collate setting sends A,B,A,B,A,B with numberOfCopies 1.
            if (this.settings.copies > 1 && this.settings.collate == PrintCollate.OFF) {
                printerInfo.numberOfCopies = this.settings.copies;
            } else {
                printerInfo.numberOfCopies = 1;
                // Collated copies are sent as the page list repeated once per copy
                if (this.settings.copies > 1) {
                    // The original page count is captured before the loop, so entries appended
                    // during the loop are not copied again.
                    int pageSize = pagePath.size();
                    for (int i = 1; i < this.settings.copies; i++) {
                        for (int j = 0; j < pageSize; j++) {
                            pagePath.add(pagePath.get(j));
                        }
                    }
                }
            }
            // The printer gets the SDK cache path as its own work path, which is separate from the
            // directory holding the rendered pages.
            printerInfo.workPath = SdkCacheLocator.getSdkPath(this.context);
            this.printer.setPrinterInfo(printerInfo);
            int pageCnt = pagePath.size();
            int unitProgres = 100 / pageCnt;
            for (int j = 0; j < pageCnt; j++) {
                this.jobProgress.onNotifyProcessAlive();
                String printPdfFile = pagePath.get(j);
                // Pages are printed one by one in list order. The first error code other than
                // ERROR_NONE stops the remaining pages.
                PrinterInfo.ErrorCode errorCode = this.printer.printFile(printPdfFile).errorCode;
                if (errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    PrintState state;
                    // Printer error codes become ES print states. Socket, communication and
                    // printer-not-found errors all map to a connection failure, and any unlisted
                    // code maps to ErrorESNoDefine.
                    switch (errorCode) {
                        case ERROR_OVERHEAT:
                            state = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_PAPER_EMPTY:
                            state = PrintState.ErrorESPaperEmpty;
                            break;
                        case ERROR_CONNECT_SOCKET_FAILED:
                        case ERROR_COMMUNICATION_ERROR:
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                            state = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_NO_SD_CARD:
                            state = PrintState.ErrorESNoSdCard;
                            break;
                        case ERROR_OUT_OF_MEMORY:
                            state = PrintState.ErrorESOutOfMemory;
                            break;
                        default:
                            state = PrintState.ErrorESNoDefine;
                            break;
                    }
                    notifyPrintState(state);
                    // The specific error state has already been reported before control leaves
                    // through this exception.
                    throw new Job.JobExecuteException();
                } else {
                    this.jobProgress.onNotifyProcessAlive();
                }
            }
            notifyPrintState(PrintState.Success);
            return Job.JobState.SuccessJob;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {

        } finally {
            // The rendered-page directory is removed on every exit that happens after it was
            // created, whether by success, error return or exception.
            if (workPath != null) deleteDirectory(workPath);
        }
        return Job.JobState.ErrorJob;
    }

    /**
     * Any halftone other than ErrorDiffusion or Threshold falls back to PATTERNDITHER.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone toHalftone(PrintHalftone halftone) {
        PrinterInfo.Halftone out = PrinterInfo.Halftone.PATTERNDITHER;
        switch (halftone) {
            case ErrorDiffusion:
                out = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case Threshold:
                out = PrinterInfo.Halftone.THRESHOLD;
                break;
        }
        return out;
    }

    /**
     * Any alignment other than LEFT or RIGHT prints centered.
     */
    private PrinterInfo.Align toPrinterAlign(HorizontalAlignment alignment) {
        PrinterInfo.Align out = PrinterInfo.Align.CENTER;
        switch (alignment) {
            case LEFT:
                out = PrinterInfo.Align.LEFT;
                break;
            case RIGHT:
                out = PrinterInfo.Align.RIGHT;
                break;
        }
        return out;
    }

    /**
     * Any alignment other than TOP or BOTTOM maps to MIDDLE.
     */
    private PrinterInfo.VAlign toVAlign(VerticalAlignment verticalAlignment) {
        PrinterInfo.VAlign out = PrinterInfo.VAlign.MIDDLE;
        switch (verticalAlignment) {
            case TOP:
                out = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                out = PrinterInfo.VAlign.BOTTOM;
                break;
        }
        return out;
    }

    /**
     * Free, FixedPage and EndOfPage map one to one. Any other feed mode becomes end-of-page with
     * retract.
     */
    private PrinterInfo.PjFeedMode toFeedMode(PrintFeedMode feedMode) {
        PrinterInfo.PjFeedMode out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;
        switch (feedMode) {
            case Free:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
                break;
            case FixedPage:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
                break;
            case EndOfPage:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
                break;
        }
        return out;
    }

    /**
     * Any case other than the three roll-case variants turns the roll case off.
     */
    private PrinterInfo.PjRollCase toRollCase(PrinterCase printerCase) {
        PrinterInfo.PjRollCase out = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF;
        switch (printerCase) {
            case RollCaseOn:
                out = PrinterInfo.PjRollCase.PJ_ROLLCASE_ON;
                break;
            case RollCaseOnWithAnticurl:
                out = PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL;
                break;
            case RollCaseShortFeed:
                out = PrinterInfo.PjRollCase.PJ_ROLLCASE_SHORT_FEED;
                break;
        }
        return out;
    }

    /**
     * Only NoScaling prints at original size, and every other scale fits the page.
     */
    private PrinterInfo.PrintMode toPrintMode(PrintScale printScale) {
        PrinterInfo.PrintMode out = PrinterInfo.PrintMode.FIT_TO_PAGE;
        if (printScale == PrintScale.NoScaling) {
            out = PrinterInfo.PrintMode.ORIGINAL;
        }
        return out;
    }

    /**
     * Letter and A4 map directly. Every other media size is sent as LEGAL.
     */
    private PrinterInfo.PaperSize toPaperSize(MediaSize size) {
        PrinterInfo.PaperSize out = PrinterInfo.PaperSize.LEGAL;
        switch (size) {
            case Letter:
                out = PrinterInfo.PaperSize.LETTER;
                break;
            case A4:
                out = PrinterInfo.PaperSize.A4;
                break;
        }
        return out;
    }
}
