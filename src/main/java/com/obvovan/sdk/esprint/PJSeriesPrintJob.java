/*
 * Prints a list of image files on a PJ-series printer through the ptouch Printer object. bind must
 * succeed before commit, because commit reads the PJPrinter capabilities and the Printer that bind
 * sets up with either Bluetooth or network addressing. commit checks Bluetooth when no IP address
 * is set, verifies the parameters against the capabilities, and renders each input file into a
 * page-sized PNG in a temporary cache directory. It then copies the settings into PrinterInfo,
 * expands copies, and sends each file in order, mapping SDK error codes to PrintState values. The
 * directory is removed on every exit, and ProgressInterpolator is pinged along the way.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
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
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.BitmapPrintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PJSeriesPrintJob extends PrintJob{
    /**
     * Prefix and suffix for the rendered temp files; the suffix matches the PNG format used in
     * createPrintableData.
     */
    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";
    /**
     * Passed as the quality argument to Bitmap.compress; Android ignores that argument for PNG
     * output.
     */
    private static final int JPG_QUALITY = 100;

    /**
     * Capabilities and model of the bound printer, set in bind; commit dereferences it, so bind
     * must have returned true first.
     */
    private PJPrinter mPrinter = null;
    /**
     * SDK printer that owns the PrinterInfo settings and performs printFile; created anew on each
     * successful bind.
     */
    private Printer mMyPrinter = null;

    private PJPrintParameters mParameters;

    private List<File> mData;
    private Context mContext;
    /**
     * Receives onNotifyProcessAlive pings while files are rendered and printed.
     */
    private ProgressInterpolator mProgressInterpolator;

    /**
     * Keeps its own references typed as PJPrintParameters so commit can read PJ-only fields such
     * as feedMode, density and printerCase.
     */
    public PJSeriesPrintJob(PJPrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, data, callback);

        this.mContext = context;
        this.mParameters = parameters;
        this.mData = data;
        mProgressInterpolator = new ProgressInterpolator(callback);
    }

    /**
     * Decodes one input file, renders it onto a bitmap the size of the printable area in pixels,
     * and writes it as PNG to a new temp file in folder, returning that file's absolute path.
     * OutOfMemoryError is turned into OutOfMemoryException. The finally block recycles any bitmap
     * still held.
     */
    private String createPrintableData(PrintParameters parameters, File file, File folder) throws IOException, OutOfMemoryException {
        Bitmap bitmap = null;
        Bitmap printableBitmap = null;

        try {
            File tempFile = File.createTempFile(FILE_PRE, FILE_TYPE, folder);

            // Calculate how many points is the size of 1 inch in terms of paper
            int minDpi = Math.max(parameters.resolution.width, parameters.resolution.height);

            PrintMargin.PrintableArea printableArea = parameters.margin.getPrintableArea(parameters.paperSize, PrinterModelType.PRINT_MOBILE_PJ);
            // Pixel size is the printable size times the larger of the two resolution axes,
            // despite the name minDpi; e.g. 8 by 10.5 at 300 dpi gives 2400 by 3150, and the int
            // casts below drop any fraction.
            double preferredWidth = printableArea.width * minDpi;
            double preferredHeight = printableArea.height * minDpi;

            // Decode the file
            BitmapPrintUtils.ScaledBitmap decodedBitmap =
                    BitmapPrintUtils.decodeScaled(file.getPath(), parameters);
            // A failed decode becomes a message-less IOException, which commit's generic catch
            // turns into JobState.ErrorJob.
            if (decodedBitmap == null || decodedBitmap.bitmap == null) {
                throw new IOException();
            } else {
                bitmap = decodedBitmap.bitmap;
            }
            // Change the print parameters based on the decoded information and
            // print parameters.
            if (decodedBitmap.isEnlarged()) {
                // This writes into the parameters object, which is the shared mParameters, so the
                // change is seen by later files and by the settings commit copies into
                // PrinterInfo.
                decodedBitmap.applyToSettings(parameters);
            }

            printableBitmap = BitmapPrintUtils.renderPage(bitmap, (int)preferredWidth, (int)preferredHeight, new BitmapPrintUtils.PrintOptions(parameters));

            // Frees the source bitmap before compressing to lower peak memory; nulling it keeps
            // the finally block from recycling it again.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            FileOutputStream out = new FileOutputStream(tempFile);

            printableBitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, out);
            out.flush();
            out.close();

            // The path is passed to printFile later; the file lives in the work directory that
            // commit deletes in its finally block.
            return tempFile.getAbsolutePath();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        } finally {
            // On success this also releases printableBitmap once it has been written; on error
            // paths it releases whatever was allocated.
            if (bitmap != null) bitmap.recycle();
            if (printableBitmap != null) printableBitmap.recycle();
        }
    }

    @Override
    public JobState commit() {
        File cacheFolder = null;

        try {
            PrinterInfo printerInfo = mMyPrinter.getPrinterInfo();

            // An empty ipAddress is the marker bind sets for Bluetooth connectors, so only then
            // must an adapter exist and be enabled.
            if (printerInfo.ipAddress.equals("")) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (bluetoothAdapter == null || bluetoothAdapter.isEnabled() == false) {
                    notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    return JobState.ErrorJobConnectionFailure;
                }
            }

            // Verify the print parameters before create the printable data.
            if (!verify(mPrinter.capabilities, mParameters)) {
                // Parameters rejected by the shared verify against the PJ capabilities stop the
                // job before any file is rendered.
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // The roll case is checked on its own against the list of cases the capabilities
            // support.
            if (!mPrinter.capabilities.printerCase.contains(mParameters.printerCase)) {
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // Created under the app cache directory; the finally block deletes it on success,
            // error or exception.
            cacheFolder = createWorkDirectory(this.mContext.getCacheDir());
            List<String> printData = new ArrayList<String>();

            // Produces one PNG path per input file, in input order. With an empty list, printData
            // stays empty and the 100 / size below throws ArithmeticException, which is rethrown
            // after the directory is removed.
            for (int i = 0; i < this.mData.size(); i++) {
                printData.add(this.createPrintableData(mParameters, this.mData.get(i), cacheFolder));
                mProgressInterpolator.onNotifyProcessAlive();
            }

            // Each convert overload maps a PJ parameter onto the matching ptouch SDK value,
            // falling back to a default for values it does not list.
            printerInfo.halftone = convert(mParameters.halftone);
            printerInfo.pjFeedMode = convert(mParameters.feedMode);
            printerInfo.printMode = convert(mParameters.scale);
            printerInfo.valign = convert(mParameters.vAlignment);
            printerInfo.align = convert(mParameters.hAlignment);
            printerInfo.paperSize = convert(mParameters.paperSize);

            printerInfo.rollPrinterCase = convert(mParameters.printerCase);

            printerInfo.pjDensity = mParameters.density;

            printerInfo.skipStatusCheck = true;
            // Uncollated copies are left to the printer through numberOfCopies. Collated copies
            // append the whole page set copies minus one more times, e.g. files a,b with 3 copies
            // give a,b,a,b,a,b and numberOfCopies 1. A copies value of 1 or less also ends in this
            // else branch with one copy.
            if (mParameters.copies > 1 && mParameters.collate  == PrintCollate.OFF) {
                printerInfo.numberOfCopies = mParameters.copies;
            } else {
                printerInfo.numberOfCopies = 1;
                if (mParameters.copies > 1) {
                    // The size is read before appending, so only the original set is repeated and
                    // the loop does not chase the growing list.
                    int size = printData.size();
                    for (int copyIndex = 1; copyIndex < mParameters.copies; copyIndex++) {
                        for (int sizeIndex = 0; sizeIndex < size; sizeIndex++) {
                            printData.add(printData.get(sizeIndex));
                        }
                    }
                }
            }
            printerInfo.workPath = ESPrintUtil.getWorkPath(mContext);

            // Settings must be applied before the print loop, since printFile uses the Printer's
            // current PrinterInfo.
            mMyPrinter.setPrinterInfo(printerInfo);

            int size = printData.size();
            PrinterStatus printResult = null;
            int perCompletePerFile = 100 / size;
            for (int i = 0; i < size; i++) {
                mProgressInterpolator.onNotifyProcessAlive();

                String data = printData.get(i);
                // Files print one at a time; the first non-NONE error code stops the rest of the
                // job.
                printResult = mMyPrinter.printFile(data);
                if (printResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    // Error codes not listed below are reported as ErrorESNoDefine; the three
                    // connection-related codes share ErrorESConnectionFailure.
                    PrintState errorState = PrintState.ErrorESNoDefine;
                    switch (printResult.errorCode) {
                        case ERROR_PAPER_EMPTY:
                            errorState = PrintState.ErrorESPaperEmpty;
                            break;
                        case ERROR_COMMUNICATION_ERROR:
                        case ERROR_CONNECT_SOCKET_FAILED:
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                            errorState = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_OVERHEAT:
                            errorState = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_NO_SD_CARD:
                            errorState = PrintState.ErrorESNoSdCard;
                            break;
                        case ERROR_OUT_OF_MEMORY:
                            errorState = PrintState.ErrorESOutOfMemory;
                            break;
                    }
                    notifyPrintState(errorState);
                    // Leaves the loop through the catch blocks below, after the error state has
                    // already been reported.
                    throw new JobExecuteException();
                }

                mProgressInterpolator.onNotifyProcessAlive();
            }

            notifyPrintState(PrintState.Success);
            return JobState.SuccessJob;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
        } finally {
            if (cacheFolder != null) deleteDirectory(cacheFolder);
        }

        // Reached only after a checked exception was caught, and no PrintState is reported on this
        // path.
        return JobState.ErrorJob;
    }

    @Override
    public void cancel() {

    }

    /**
     * Returns true only for a non-null connector that answers the IPJPrinter query, then sets the
     * model and transport. Connectors of any other type leave the port and addresses at the
     * Printer's defaults.
     */
    @Override
    public boolean bind(IConnector connector) {
        if (connector != null) {
            IUnknown unknown = connector.queryInterface(IPJPrinter.ID);
            if (unknown != null) {
                mPrinter = ((IPJPrinter)unknown).getPJPrinter();
                // Holds the Bluetooth MAC for PJSeriesConnector and the IP address for
                // PJSeriesNetConnector.
                String address = (String)connector.getConnectorIdentifier();
                mMyPrinter = new Printer();
                PrinterInfo printerInfo = mMyPrinter.getPrinterInfo();
                printerInfo.printerModel = mPrinter.model.value;

                if (connector instanceof PJSeriesConnector) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A missing or disabled adapter is reported, yet bind still returns true;
                    // commit checks the adapter again before printing.
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        mMyPrinter.setBluetooth(bluetoothAdapter);
                    } else {
                        notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    }

                    printerInfo.macAddress = address;
                    printerInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // An empty ipAddress is what commit uses to recognise a Bluetooth binding.
                    printerInfo.ipAddress = "";
                } else if (connector instanceof PJSeriesNetConnector) {
                    // Every "0x" in the connector's MAC string is removed before it is stored.
                    printerInfo.macAddress = ((PJSeriesNetConnector) connector).getMacAddress().replaceAll("0x","");
                    printerInfo.ipAddress = address;
                    printerInfo.port = PrinterInfo.Port.NET;
                }

                mMyPrinter.setPrinterInfo(printerInfo);
                return true;
            }
        }

        return false;
    }

    // replace PrintHalftone with PrinterInfo.Halftone
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        PrinterInfo.Halftone preset = PrinterInfo.Halftone.PATTERNDITHER;
        // Threshold and ErrorDiffusion map directly and any other value gets PATTERNDITHER; a null
        // halftone makes the switch throw NullPointerException.
        switch (halftone) {
            case Threshold:
                preset = PrinterInfo.Halftone.THRESHOLD;
                break;
            case ErrorDiffusion:
                preset = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            default:
                break;
        }
        return preset;
    }

    // replace PrintFeedMode with PrinterInfo.PjFeedMode
    private PrinterInfo.PjFeedMode convert(PrintFeedMode feedMode) {
        // Modes other than EndOfPage, Free and FixedPage fall back to end-of-page retract.
        PrinterInfo.PjFeedMode pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;
        switch (feedMode) {
            case EndOfPage:
                pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
                break;
            case Free:
                pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
                break;
            case FixedPage:
                pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
                break;
            default:
                break;
        }
        return pjFeedMode;
    }

    // replace PrintScale with PrinterInfo.PrintMode
    private PrinterInfo.PrintMode convert(PrintScale printScale) {
        // Only NoScaling keeps the original size; every other scale becomes FIT_TO_PAGE.
        PrinterInfo.PrintMode printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
        if(printScale == PrintScale.NoScaling)
            printMode = PrinterInfo.PrintMode.ORIGINAL;
        return printMode;
    }

    // replace VerticalAlignment with PrinterInfo.VAlign
    private PrinterInfo.VAlign convert(VerticalAlignment vAlignment) {
        // CENTER and any other value other than TOP and BOTTOM map to MIDDLE.
        PrinterInfo.VAlign alignment = PrinterInfo.VAlign.MIDDLE;
        switch (vAlignment) {
            case TOP:
                alignment = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                alignment = PrinterInfo.VAlign.BOTTOM;
                break;
            default:
                break;
        }
        return alignment;
    }

    // replace HorizontalAlignment with PrinterInfo.Align
    private PrinterInfo.Align convert(HorizontalAlignment hAlignment) {
        // Only LEFT and RIGHT map directly; everything else is centred.
        PrinterInfo.Align alignment = PrinterInfo.Align.CENTER;
        switch (hAlignment) {
            case LEFT:
                alignment = PrinterInfo.Align.LEFT;
                break;
            case RIGHT:
                alignment = PrinterInfo.Align.RIGHT;
                break;
            default:
                break;
        }
        return alignment;
    }

    private PrinterInfo.PaperSize convert(MediaSize paperSize) {
        // Only Letter and A4 are mapped; every other MediaSize is sent as LEGAL.
        PrinterInfo.PaperSize alignment = PrinterInfo.PaperSize.LEGAL;
        switch (paperSize) {
            case Letter:
                alignment = PrinterInfo.PaperSize.LETTER;
                break;
            case A4:

                alignment = PrinterInfo.PaperSize.A4;
                break;
            default:
                break;
        }
        return alignment;
    }

    // replace PrinterCase with PjRollCase
    private PrinterInfo.PjRollCase convert(PrinterCase printerCase) {
        // Three roll case values map directly; RollCaseOff and any other value turn the roll case
        // off.
        PrinterInfo.PjRollCase pjRollCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF;
        switch (printerCase) {
            case RollCaseOn:
                pjRollCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_ON;
                break;
            case RollCaseOnWithAnticurl:
                pjRollCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL;
                break;
            case RollCaseShortFeed:
                pjRollCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_SHORT_FEED;
                break;
            default:
                break;
        }
        return pjRollCase;
    }
}
