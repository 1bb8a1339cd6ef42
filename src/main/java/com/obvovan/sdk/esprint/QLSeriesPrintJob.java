/*
 * Prints images on a QL-series label printer through the ptouch SDK Printer object. bind must run
 * before commit. bind takes the QLPrinter from the connector's "IQLPrinter" interface, creates the
 * SDK printer, and sets its model, port and addresses for Bluetooth or network. commit checks the
 * parameters, renders each input file into a PNG in a temporary cache folder, copies the job
 * settings into PrinterInfo and sends all pages in one communication session. It then maps the
 * returned error code to a PrintState, and the temporary folder, once created, is deleted in
 * finally.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.QLSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.BitmapPrintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QLSeriesPrintJob extends PrintJob {

    /**
     * Set by bind from the connector; its capabilities drive the verify check in commit and its
     * model sets the SDK printer model.
     */
    private QLPrinter mPrinter = null;
    private QLPrintParameters mParameters;
    private Context mContext;
    private List<File> mData;

    private static final String FILE_PRE = "temp";
    private static final String FILE_TYPE = ".png";
    private static final int JPG_QUALITY = 100;

    /**
     * Wraps the job callback; commit signals it once per rendered page while the rendering loop
     * runs.
     */
    private ProgressInterpolator mProgressInterpolator;

    /**
     * Created in bind; commit reuses its PrinterInfo, so the port and addresses set in bind carry
     * over into the print call.
     */
    private com.obvovan.ptouch.sdk.Printer mMyPrinter = null;

    public QLSeriesPrintJob(QLPrintParameters param, Context ctx, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(param, ctx, data, callback);
        mContext = ctx;
        mParameters = param;
        mData = data;
        mProgressInterpolator = new ProgressInterpolator(callback);
    }

    @Override
    public Job.JobState commit() {
        File folder = null;
        
        try {
            // An empty IP address is how bind marks a Bluetooth connection, so only those jobs
            // need the adapter check below.
            final PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();
            if (myPrinterInfo.ipAddress.equals("")) {
                // Bluetooth may have been switched off between bind and commit, so it is checked
                // again before any rendering work starts.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    return Job.JobState.ErrorJobConnectionFailure;
                }
            }
            
            if (!verify(mPrinter.capabilities, mParameters)) {
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }
            
            // Rendered pages go into a new directory under the app cache; the finally block
            // removes it whether the job succeeds or fails.
            folder = createWorkDirectory(mContext.getCacheDir());
            
            List<String> filesToSend = new ArrayList<>();
            
            // Each source file becomes one PNG path, kept in input order, so page order matches
            // the data list.
            for (int i = 0; i < mData.size(); i++) {
                String filePath = createPrintableData(mParameters, mData.get(i), folder);
                filesToSend.add(filePath);
                
                mProgressInterpolator.onNotifyProcessAlive();
            }
            
            myPrinterInfo.halftone = convert(mParameters.halftone);
            myPrinterInfo.labelNameIndex = mParameters.labelNameIndex;
            myPrinterInfo.printQuality = mParameters.printQuality;
            myPrinterInfo.isAutoCut = mParameters.isAutoCut;
            myPrinterInfo.isCutAtEnd = mParameters.isCutAtEnd;
            myPrinterInfo.skipStatusCheck = true;
            myPrinterInfo.trimTapeAfterData = mParameters.cutZeroData;

            // Without collation the SDK repeats each page through numberOfCopies; with collation
            // the whole page list is sent several times with one copy each. For pages A,B and 3
            // copies the list becomes A,B,A,B,A,B.
            if (mParameters.collate == PrintCollate.OFF) {
                myPrinterInfo.numberOfCopies = mParameters.copies;
            } else {
                myPrinterInfo.numberOfCopies = 1;
                // Collated copies: repeat the whole list of pages once per extra copy
                if (mParameters.copies > 1) {
                    // The length is captured first because the list grows while it is appended to;
                    // reading size() inside the loop would never reach the end.
                    int originalFilesLen = filesToSend.size();
                    for (int i = 1; i < mParameters.copies; i++) {
                        for (int j =0; j<originalFilesLen; j++) {
                            filesToSend.add(filesToSend.get(j));
                        }
                    }
                }
            }
            
            myPrinterInfo.workPath = ESPrintUtil.getWorkPath(mContext);
            mMyPrinter.setPrinterInfo(myPrinterInfo);
            // startCommunication must come before printFileList, and endCommunication is called
            // before the returned status is examined.
            mMyPrinter.startCommunication();
            
            PrinterStatus status = mMyPrinter.printFileList(filesToSend);
            
            mMyPrinter.endCommunication();
            
            // Three connection-related codes collapse into one ErrorESConnectionFailure, and any
            // code not listed is reported as ErrorESNoDefine.
            if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                switch (status.errorCode){
                    case ERROR_PAPER_EMPTY:
                        notifyPrintState(PrintState.ErrorESPaperEmpty);
                        break;
                    case ERROR_COMMUNICATION_ERROR:
                    case ERROR_BROTHER_PRINTER_NOT_FOUND:
                    case ERROR_CONNECT_SOCKET_FAILED:
                        notifyPrintState(PrintState.ErrorESConnectionFailure);
                        break;
                    case ERROR_OVERHEAT:
                        notifyPrintState(PrintState.ErrorESOverHeat);
                        break;
                    case ERROR_NO_SD_CARD:
                        notifyPrintState(PrintState.ErrorESNoSdCard);
                        break;
                    case ERROR_OUT_OF_MEMORY:
                        notifyPrintState(PrintState.ErrorESOutOfMemory);
                        break;
                    default:
                        notifyPrintState(PrintState.ErrorESNoDefine);
                        break;
                }
                // Throwing skips the Success notification; the error state has already been sent
                // to the callback.
                throw new JobExecuteException();
            }
            
            notifyPrintState(PrintState.Success);
            return JobState.SuccessJob;
            
        } catch (RuntimeException e) {
            // Runtime exceptions are logged and rethrown after the finally cleanup, while checked
            // exceptions such as IOException or OutOfMemoryException from rendering are caught
            // silently and end in ErrorJob below.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
        } finally {
            if (folder != null) {
                deleteDirectory(folder);
            }
        }
        
        // Reached only when a checked exception was caught, since every other path returns or
        // rethrows earlier.
        return JobState.ErrorJob;
    }

    /**
     * Returns false for a null connector or one without "IQLPrinter"; otherwise it returns true,
     * even when Bluetooth is off, a case that only sends ErrorPrintConnectionFailure. Connectors
     * of other types leave port and addresses as the new PrinterInfo had them.
     */
    @Override
    public boolean bind(IConnector connector) {
        if (connector == null) {
            return false;
        } else {
            final IUnknown unknown = connector.queryInterface("IQLPrinter");
            if (unknown == null) {
                return false;
            } else {
                boolean retval = true;
                
                mPrinter = ((IQLPrinter) unknown).getQLPrinter();
                // The identifier is used as the MAC address for Bluetooth and as the IP address
                // for network connectors.
                final String address = (String) connector.getConnectorIdentifier();
                
                mMyPrinter = new com.obvovan.ptouch.sdk.Printer();
                final PrinterInfo myPrinterInfo = mMyPrinter.getPrinterInfo();
                
                myPrinterInfo.printerModel = mPrinter.model.value;
                
                if (connector instanceof QLSeriesConnector) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        mMyPrinter.setBluetooth(bluetoothAdapter);
                    } else {
                        notifyPrintState(PrintState.ErrorPrintConnectionFailure);
                    }
                    
                    myPrinterInfo.macAddress = address;
                    myPrinterInfo.port = PrinterInfo.Port.BLUETOOTH;
                    // The empty IP address is the marker that commit uses to decide it must check
                    // the Bluetooth adapter.
                    myPrinterInfo.ipAddress = "";
                } else if (connector instanceof QLSeriesNetConnector)  {
                    QLSeriesNetConnector conn = (QLSeriesNetConnector) connector;
                    // Removes every "0x" from the MAC string, so "0xAB" becomes "AB".
                    myPrinterInfo.macAddress = conn.getMacAddress().replaceAll("0x", "");
                    myPrinterInfo.ipAddress = address;
                    myPrinterInfo.port = PrinterInfo.Port.NET;
                }
                
                mMyPrinter.setPrinterInfo(myPrinterInfo);
                
                return retval;
            }
        }
    }

    /**
     * Decodes the file scaled to the parameters, renders it into a page sized in dots to the
     * printable area, and writes it as a PNG temp file whose absolute path is returned. A failed
     * decode raises IOException and an OutOfMemoryError is turned into OutOfMemoryException.
     */
    private String createPrintableData(PrintParameters printParam, File file, File folder) throws IOException, OutOfMemoryException {
        Bitmap bm = null;
        Bitmap printable = null;

        try {
            File tempFile = File.createTempFile(FILE_PRE, FILE_TYPE, folder);
            // The larger of the two resolutions sizes both page axes; a printable width of 2 at
            // resolution 300 gives 600.
            int resolution = Math.max(printParam.resolution.width, printParam.resolution.height);
            PrintMargin.PrintableArea printableArea = printParam.margin.getPrintableArea(printParam.paperSize, PrinterModelType.PRINT_MOBILE_QL);
            double expectedWidth = printableArea.width * resolution;
            double expectedHeight = printableArea.height * resolution;

            BitmapPrintUtils.ScaledBitmap decodedBitmap = BitmapPrintUtils.decodeScaled(file.getPath(), printParam);
            if (decodedBitmap != null && decodedBitmap.bitmap != null) {
                bm = decodedBitmap.bitmap;
            } else {
                throw new IOException();
            }

            // The scaling from an enlarged decode is written back into printParam before
            // PrintOptions is built from it, so this must run first.
            if (decodedBitmap.isEnlarged()) {
                decodedBitmap.applyToSettings(printParam);
            }

            BitmapPrintUtils.PrintOptions printParameter = new BitmapPrintUtils.PrintOptions(printParam);
            // The casts truncate, so 600.9 becomes 600.
            printable = BitmapPrintUtils.renderPage(bm, (int) expectedWidth, (int) expectedHeight, printParameter);

            // The source bitmap is freed as soon as the page is rendered, before compression
            // allocates more memory.
            if (!bm.isRecycled()) {
                bm.recycle();
            }

            FileOutputStream fos = new FileOutputStream(tempFile);
            printable.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, fos);
            fos.flush();
            fos.close();

            return tempFile.getAbsolutePath();

        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        } catch (IOException e) {
            throw e;
        } finally {
            if (bm != null) {
                bm.recycle();
            }

            if (printable != null) {
                printable.recycle();
            }
        }
    }
    
    /**
     * Maps ErrorDiffusion and Threshold one to one; every other value becomes PATTERNDITHER. A
     * null argument throws NullPointerException at the switch.
     */
    private PrinterInfo.Halftone convert(PrintHalftone from) {
        PrinterInfo.Halftone ret = PrinterInfo.Halftone.PATTERNDITHER;
        
        switch (from) {
            case ErrorDiffusion:
                ret = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case Threshold:
                ret = PrinterInfo.Halftone.THRESHOLD;
                break;
            default:
                ret = PrinterInfo.Halftone.PATTERNDITHER;
                break;
        }
        
        return ret;
    }

    @Override
    public void cancel() {
    }
}
