package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import com.obvovan.ptouch.sdk.LabelInfo.LabelColor;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;
import com.obvovan.ptouch.sdk.connection.BLEConnection;
import com.obvovan.ptouch.sdk.connection.BLEConnectionSetting;
import com.obvovan.ptouch.sdk.connection.BaseConnect;
import com.obvovan.ptouch.sdk.connection.BluetoothConnection;
import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;
import com.obvovan.ptouch.sdk.connection.UsbConnection;
import com.obvovan.ptouch.sdk.connection.UsbConnectionSetting;
import com.obvovan.ptouch.sdk.connection.WifiConnection;
import com.obvovan.ptouch.sdk.connection.WifiConnectionSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.ChannelCredential;
import com.obvovan.sdk.lmprinter.HttpConnection;
import com.obvovan.sdk.lmprinter.Log;
import com.obvovan.sdk.lmprinter.TransferErrorCode;
import com.obvovan.sdk.lmprinter.IpHttpService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.brother.adev.devicefinder.lib.DeviceFinder;
import jp.co.brother.adev.devicefinder.lib.FoundDevice;

import org.json.JSONException;
import org.json.JSONObject;

import template.TemplateConverterKt;

/**
 * The class for printing has the functions to print the image, PDF file,PRN file and get the status of printer.
 */

public class Printer {
    public static final int PrinterInternalModelTypeFlagUnsupported = 254;
    public static final int PrinterInternalModelTypeFlagCommunicationFailed = 255;
    private static final int QUALITY = 100;
    private static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
    private static final String TEMP_FILE_NAME = "/temp.dat";
    private static final String TEMP_JPEG_NAME = "/temp.jpeg";
    public static final String TAG = "Brother Print SDK";
    private static String RunRequestPrinterInfoDeserializeValueKey = "value";
    private static String bytePath;
    private static String byteFilePath;

    private long mBLEResolveTimeoutMilliSeconds = 10000;
    private Printer.TimerThread timerTh;
    /**
     * Mainly success or fail status of printer and the error information. Details: {@link PrinterStatus}
     */
    private static PrinterStatus mResult;
    private Context mContextForBLE;
    private BluetoothAdapter mBluetoothAdapterForBLE;

    /**
     * The specification of Printer for printing. Details: {@link PrinterSpec}
     */
    private static PrinterSpec mSpec;

    /**
     * The communication setting to connect printer. Details: {@link PrinterInfo}
     */
    private static PrinterInfo mPrinterInfo;

    /**
     * Flag to cancel printing. Details: {@link Printer#cancel}
     */
    private static boolean mCancel;

    private BaseConnect mConnect;

    private Paper mPaper;

    private final JNIRasterParam mJniRasterParam;

    /**
     * Charset for the replaced template text
     */
    private String charEncode;

    private ChannelCredential mChannelCredential;

    /**
     * Status result of the request methods.
     */
    public enum RequestPrinterInfoResult {
        SUCCESS(0),
        CONNECTIONERROR(1),
        UNSUPPORT(2),
        UNKNOWN(3);

        int mId;


        RequestPrinterInfoResult(int value) {
            mId = value;
        }

        /**
         * @param value the number of id.
         * @return the status of the result.
         */
        public static RequestPrinterInfoResult valueFromID(int value) {
            // An id that matches no constant maps to UNKNOWN.
            RequestPrinterInfoResult result = UNKNOWN;
            for (RequestPrinterInfoResult mode : RequestPrinterInfoResult.values()) {
                if (mode.getId() == value) {
                    result = mode;
                }
            }
            return result;
        }

        /**
         * Get the number of ID.
         * @return the status of the result.
         */
        int getId() {
            return mId;
        }
    }

    /**
     * Constructor for printer instance.
     */
    public Printer() {
        // The status is static, so it is created only by the first Printer and then shared by all
        // instances.
        if (getResult() == null) {
            setResult(new PrinterStatus());
        }
        mJniRasterParam = new JNIRasterParam();
    }

    /**
     * Open the connection to the printer.
     * @return true is successful.
     */
    private boolean init() {
        Logger.d(TAG, "init start");

        // Prepares the work directory and bytePath before the connection opens. The return value
        // is ignored here; createRasterPrint() is where a missing work path becomes
        // ERROR_WORKPATH_NOT_SET.
        geBytePath();
        if (getUserPrinterInfo() == null) {
            Logger.d(TAG, "mPrinterInfo == null");
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Printer info is null.",
                    PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
            return false;
        }
        // An existing connection is reused. This is how a connection kept open by
        // startCommunication serves later calls.
        if (mConnect == null) {
            if (!getCom(getUserPrinterInfo().port)) {
                Logger.d(TAG, "getCom == null");
                finish();
                return false;
            }
        }

        // The first check above already returned on null printer info, so this branch is always
        // taken.
        if (getUserPrinterInfo() != null) {
            // The native side is set up again from mJniRasterParam, and the spec is re-read,
            // before every open, so it reflects the latest setPrinterInfo.
            JNIWrapper.init(mJniRasterParam);
            getPrinterSpec();

            if(!mConnect.open()) {
                finish();
                return false;
            }
            if (timerTh == null) {
                // The timer is created only once per open cycle. finish() stops it and clears it,
                // so the next init() starts a fresh one.
                timerTh = new Printer.TimerThread(getUserPrinterInfo().timeout.processTimeoutSec * 1000);
                timerTh.start();
            }
            return true;
        } else {
            Logger.d(TAG, "mConnect == null");
            if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Printer info is null.",
                        PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
            }
            return false;
        }
    }

    /**
     * Cancels the running process when the process timeout elapses.
     */
    private class TimerThread extends Thread{
        private int mProcessTime;
        private volatile boolean mTimerStop;

        public TimerThread(int ProcessTime) {
            mProcessTime = ProcessTime;
        }

        @Override
        public void run() {
            // A processTimeoutSec of 0 or less gives 0 or less here, and the thread ends without
            // ever cancelling.
            if (mProcessTime > 0) {
                if (mTimerStop) return;
                // Polls in 500 ms steps, so the timeout is rounded down to a whole number of
                // steps. For example, 1,200 ms gives 2 steps, which is 1,000 ms. A value under 500
                // ms gives no steps and cancels at once.
                for (int i = 0; i < mProcessTime / 500; i++) {
                    // A cancel already requested ends the timer quietly, so ERROR_CANCEL is not
                    // written a second time.
                    if (isCancel()) {
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // finish() sets this flag and then waits for the thread to die, so a stop is
                    // seen within one 500 ms sleep.
                    if (mTimerStop) return;
                }
                // Clears multi mode before cancelling, so the following finish() closes the
                // connection even if it was kept open by startCommunication.
                if (mConnect != null) mConnect.setMulti(false);
                // The timeout is reported as ERROR_CANCEL, so callers cannot tell it apart from a
                // user cancel by the error code.
                getResult().errorCode = PrinterInfo.ErrorCode.ERROR_CANCEL;
                cancel();
            }
        }
        public void stopFlag() {
            mTimerStop = true;
        }
    }

    /**
     * Close the connection unless it is kept open and remove the temporary files.
     * @return true is successful.
     */
    private boolean finish() {
        // After any error the connection loses multi mode, so it is closed below even when
        // startCommunication asked to keep it open.
        if(getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
            if(mConnect != null) {
                mConnect.setMulti(false);
            }
        }
        if (mConnect != null) {
            // In multi mode the connection stays open across calls and is closed only by
            // endCommunication or after an error.
            if(!mConnect.getMulti()) {
                mConnect.close();
                mConnect = null;
            }
        }

        // Removes every plain file in the work directory and then the directory itself.
        // deleteTempFile() then handles bytePath if it still exists.
        tempFileDelete();

        deleteTempFile();

        if (timerTh != null) {
            timerTh.stopFlag();
            // Busy-waits in 100 ms steps until the timer thread has ended, so no late cancel from
            // the old timer can reach the next job.
            while (timerTh.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            timerTh = null;
        }
        return true;
    }

    /**
     * Create a temp data file to improve the working efficience
     * @return true is successful.
     */
    private boolean geBytePath() {
        getByteFilePath();
        String workPath = getWorkPath();
        if(!createWorkPath(workPath)) {
            return false;
        }
        bytePath = workPath + TEMP_FILE_NAME;
        return true;
    }

    /**
     * Create work path for saving temp data and work file.
     * @param workPath the location of temp data saved.
     * @return true if work path be created.
     */
    private boolean createWorkPath(String workPath) {
        // create Path
        File path = new File(workPath);

        if (!path.exists()) {
            if(!path.mkdirs()) {
                return false;
            }
       }
        return true;
    }

    /**
     * Get path to save temp data file.
     * @return true if path be get.
     */
    private boolean getByteFilePath() {
        String workPath = getWorkPath();
        File path = new File(workPath);
        if (!path.exists()) {
            if(!path.mkdirs()) {
                return false;
            }
        }
        byteFilePath = workPath + TEMP_FILE_NAME;
        return true;
    }

    /**
     * Get JPEG path to
     * @return true if path be get.
     */
    private boolean getTempJpegPath() {
        String workPath = getWorkPath();
        if(!createWorkPath(workPath)) {
            return false;
        }
        byteFilePath = workPath + TEMP_JPEG_NAME;
        return true;
    }


    /**
     * Get work path to save temp file.
     * @return the work path.
     */
    private String getWorkPath() {
        // A null or empty workPath gives "", and every temp path is then built relative to "". For
        // example, TEMP_FILE_NAME becomes "/temp.dat".
        if (getUserPrinterInfo().workPath != null && !getUserPrinterInfo().workPath.equals("")) {
            // All temp files live in a fixed subdirectory of workPath, which tempFileDelete()
            // removes completely.
            return new File(getUserPrinterInfo().workPath, "com.obvovan.ptouch.sdk.temporary.dir").getPath();
        } else {
            return "";
        }
    }

    /**
     * Delete temp file data.
     */
    private void deleteTempFile() {
        if (bytePath != null) {
            File path = new File(bytePath);
            if (path.exists()) {
                // bytePath is cleared only when the file existed, so a path whose file is already
                // gone stays set.
                path.delete();
                bytePath = null;
            }
        }
    }

    /**
     * Establish connect with Printer by Bluetooth.
     * @param device the bluetooth device information.
     * @return true if Bluetooth connected to printer successful.
     */
    private boolean checkBluetooth(BluetoothDevice device) {
        BluetoothConnectionSetting setting = new BluetoothConnectionSetting();

        BluetoothConnection connect = new BluetoothConnection(setting, getResult(), getUserPrinterInfo().timeout);
        // Opens the given bonded device and asks for its status. The device is kept only if the
        // status returns with no error.
        if (connect.openNoMacAddress(device)) {
            JNIWrapper.init(mJniRasterParam);
            getPrinterSpec();
            JNIWrapper.getStatus(new ConnectionObserver(connect, getUserPrinterInfo()));
            if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mConnect = connect;
                return true;
            }
        }
        // A failed candidate is marked disconnected and closed, so the next bonded device can be
        // tried.
        connect.setIsConnected(false);
        connect.close();
        return false;
    }

    /**
     * Choice the communication way by the setting of printer information.
     * @param port the connect port of the printer.
     * @return true if get the connect to printer.
     */
    @TargetApi(4)
    private boolean getCom(PrinterInfo.Port port) {
        Logger.d(TAG, "getCom start");
        MessageHandler.sendMessage(
                PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
        // A null port throws NullPointerException here.
        switch (port) {
            case BLUETOOTH:
                BluetoothConnectionSetting btSetting = new BluetoothConnectionSetting();
                btSetting.macAddress = getUserPrinterInfo().macAddress;

                // An empty MAC address switches to scanning the bonded devices. Any other value is
                // used as given, without checking.
                if ("".equalsIgnoreCase(getUserPrinterInfo().macAddress)) {
                    return openNoMacAddress();
                } else {
                    mConnect = new BluetoothConnection(btSetting, getResult(), getUserPrinterInfo().timeout);
                    return true;
                }
            case BLE:
                if (mContextForBLE != null && mBluetoothAdapterForBLE != null) {
                    PrinterInfo printerInfo = getUserPrinterInfo();
                    String localName = printerInfo.getLocalName();
                    String address = printerInfo.getLastConnectedAddress();
                    BLEConnectionSetting bleSetting = BLEConnectionFacade.createBLEConnectionSetting(
                            mContextForBLE, mBluetoothAdapterForBLE,
                            localName, address, mBLEResolveTimeoutMilliSeconds);
                    // A null setting means the BLE name or address could not be resolved within
                    // mBLEResolveTimeoutMilliSeconds.
                    if (bleSetting == null) {
                        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
                        return false;
                    }
                    // Stores the resolved address back into the shared printer info, so later
                    // connections can use it.
                    printerInfo.setLastConnectedAddress(bleSetting.macAddress);
                    setUserPrinterInfo(printerInfo);
                    mConnect = new BLEConnection(bleSetting, getResult(), printerInfo.timeout);
                    return true;
                } else {
                    getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
                    return false;
                }
            case NET:
                WifiConnectionSetting wifiSetting = new WifiConnectionSetting();
                wifiSetting.ipAddr = getUserPrinterInfo().ipAddress;
                wifiSetting.macAddr = getUserPrinterInfo().macAddress;
                wifiSetting.tethering = getUserPrinterInfo().enabledTethering;
                mConnect = new WifiConnection(wifiSetting, getResult(), getUserPrinterInfo().timeout, new HttpConnection(
                        new IpHttpService(wifiSetting.ipAddr), null));
                return true;

            case USB:
                // USB needs the printer spec to build its setting, so a missing spec fails with
                // ERROR_INTERNAL_ERROR.
                if (getSpec() == null) {
                    Logging.sendLogWithLevelV3(
                            Log.Level.Error,
                            "Fail to get spec.",
                            PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                            Logging.getCurrentFileName(),
                            Logging.getCurrentLine());
                    getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                    return false;
                }

                UsbConnectionSetting usbSetting = new UsbConnectionSetting(getSpec());

                mConnect = new UsbConnection(usbSetting, getResult(), getUserPrinterInfo().timeout);
                return true;
            // FILE and unknown ports create no connection and return false with
            // ERROR_PORT_NOT_SUPPORTED. init() then calls finish().
            case FILE:
                mConnect = null;
                getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
                return false;
            default:
                mConnect = null;
                getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
                return false;
        }

    }

    /**
     * Get the convertToJpeg from the data of image file. The specified size will be automatically adjusted for printing use.
     * @param filePath the path of image file to convert.
     */
    public ErrorCode convertToJpeg(String filePath) {
        Bitmap bitmap = null;

        // Points the shared byteFilePath at the temp JPEG, which sendPrintData then decodes.
        getTempJpegPath();
        File file;
        file = new File(byteFilePath);

        ErrorCode ret = ErrorCode.ERROR_NONE;

        FileOutputStream fout = null;
        try {
            System.gc();
            Bitmap img = ConvertImage.decodeFile(filePath);

            if (img == null) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        String.format("File \"%s\" cannot open as image file.", filePath),
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            }

            ConvertImage ci = new ConvertImage();
            // The image area is the default target. FIT_TO_PAPER uses the full paper, ORIGINAL
            // keeps the pixel size, and SCALE multiplies the pixel size. For example, 300x200 at
            // scale 1.5 gives 450x300.
            int width = getPaper().mImageAreaWidthDot;
            int length = getPaper().mImageAreaHeightDot;
            if (getUserPrinterInfo().printMode == PrintMode.FIT_TO_PAPER) {
                width = getPaper().mPaperWidthDot;
                length = getPaper().mPaperHeightDot;
            } else if (getUserPrinterInfo().printMode == PrintMode.ORIGINAL) {
                width = img.getWidth();
                length = img.getHeight();
            } else if (getUserPrinterInfo().printMode == PrintMode.SCALE) {
                // A zero or negative scale would give an empty target, so it fails before any
                // conversion.
                if(getUserPrinterInfo().scaleValue <= 0) {
                    Logging.sendLogWithLevelV3(
                            Log.Level.Error,
                            "Scale value is minus.",
                            ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                            Logging.getCurrentFileName(),
                            Logging.getCurrentLine());
                    return ErrorCode.ERROR_INTERNAL_ERROR;
                }
                width = (int) (img.getWidth() * getUserPrinterInfo().scaleValue);
                length = (int) (img.getHeight() * getUserPrinterInfo().scaleValue);
            }
            bitmap = ci.convert(img, calculateScale(img.getWidth(), img.getHeight(), width, length, getPrinterInfo().rotation));

            // Only the scaled copy is written out; the decoded source is released at once to lower
            // peak memory.
            if (false == img.isRecycled()) {
                img.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Low memory.",
                    ErrorCode.ERROR_OUT_OF_MEMORY.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            return ErrorCode.ERROR_OUT_OF_MEMORY;
        }
        try {
            fout = new FileOutputStream(file);
            // QUALITY is 100, the highest JPEG quality, so the rescale is the only intended loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fout);
            fout.flush();
            fout.close();
            // Checks afterwards that the file exists and is readable, because compress() can fail
            // without throwing.
            if ((!file.exists()) || (!file.isFile()) || (!file.canRead())) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "File is blocken.",
                        ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                ret = ErrorCode.ERROR_INTERNAL_ERROR;
            }
        } catch (IOException e) {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "File is blocken.",
                    ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            ret = ErrorCode.ERROR_INTERNAL_ERROR;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return ret;
    }


    /**
     * Delete the resource of the input file
     */
    private void tempFileDelete() {
        String workPath = getWorkPath();
        File path = new File(workPath);
        if (path.exists()) {
            File[] files = new File(workPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
                path.delete();
            }
        }
    }

    /**
     * Set the raster printer parameter.
     */
    private boolean createRasterPrint() {
        // Copies every user setting into the native parameter block. JNIWrapper.init must be
        // called afterwards for the values to take effect.
        mJniRasterParam.portId = getUserPrinterInfo().port.getId();

        mJniRasterParam.modelId = getUserPrinterInfo().printerModel.getId();
        mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;
        mJniRasterParam.orientation = getUserPrinterInfo().orientation.getId();
        mJniRasterParam.rotation = getUserPrinterInfo().rotation.getId();
        mJniRasterParam.numberOfCopies = getUserPrinterInfo().numberOfCopies;
        mJniRasterParam.halftone = getUserPrinterInfo().halftone.getId();
        mJniRasterParam.printMode = getUserPrinterInfo().printMode.getId();
        mJniRasterParam.align = getUserPrinterInfo().align.getId();
        mJniRasterParam.valign = getUserPrinterInfo().valign.getId();
        mJniRasterParam.paperPosition =getUserPrinterInfo().paperPosition.getId();
        mJniRasterParam.pjCarbon = getUserPrinterInfo().pjCarbon;
        mJniRasterParam.pjFeedMode = getUserPrinterInfo().pjFeedMode.getId();
        mJniRasterParam.customPaperWidth = getUserPrinterInfo().customPaperWidth;
        mJniRasterParam.customPaperLength = getUserPrinterInfo().customPaperLength;
        mJniRasterParam.customFeed = getUserPrinterInfo().customFeed;
        mJniRasterParam.rotate180 = getUserPrinterInfo().rotate180;
        mJniRasterParam.peelMode = getUserPrinterInfo().peelMode;
        mJniRasterParam.mirrorPrint = getUserPrinterInfo().mirrorPrint;
        mJniRasterParam.mode9 = getUserPrinterInfo().mode9;

        mJniRasterParam.marginLeft = getUserPrinterInfo().margin.left;
        mJniRasterParam.marginTop = getUserPrinterInfo().margin.top;

        mJniRasterParam.speed = getUserPrinterInfo().pjSpeed;
        mJniRasterParam.rollPrinterCase = getUserPrinterInfo().rollPrinterCase.getId();
        // Clamps the threshold to 0..256. For example, 300 becomes 256 and -5 becomes 0.
        if (getUserPrinterInfo().thresholdingValue > 256) {
            mJniRasterParam.halfThreshold = 256;
        } else if (getUserPrinterInfo().thresholdingValue < 0) {
            mJniRasterParam.halfThreshold = 0;
        } else {
            mJniRasterParam.halfThreshold = getUserPrinterInfo().thresholdingValue;
        }

        mJniRasterParam.scale = getUserPrinterInfo().scaleValue;
        mJniRasterParam.skipStatusCheck = getUserPrinterInfo().skipStatusCheck;
        mJniRasterParam.checkPrintEnd = getUserPrinterInfo().checkPrintEnd.getId();

        // dashLine is assigned a second time here with the same value.
        mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;
        mJniRasterParam.savePrnPath = getUserPrinterInfo().savePrnPath;
        mJniRasterParam.overwrite = getUserPrinterInfo().overwrite;
        mJniRasterParam.isLabelEndCut = getUserPrinterInfo().isLabelEndCut;

        mJniRasterParam.printQuality = getUserPrinterInfo().printQuality.getId();
        mJniRasterParam.pjPaperKind = getUserPrinterInfo().pjPaperKind.getId();
        mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;

        mJniRasterParam.labelMargin = getUserPrinterInfo().labelMargin;

        mJniRasterParam.numberOfAutoCutPages = getUserPrinterInfo().numberOfAutoCutPages;

        mJniRasterParam.density = getUserPrinterInfo().pjDensity;

        if (!"".equals(getUserPrinterInfo().customPaper)) {
            mJniRasterParam.customPaperPath = getUserPrinterInfo().customPaper;
        } else {
            mJniRasterParam.customPaperPath = "";
        }

        mJniRasterParam.customPaperCommand = getUserPrinterInfo().getCustomPaperCommand();
        // Custom-paper models always get rjDensity instead of pjDensity, and the shared printer
        // info has its paperSize forced to CUSTOM.
        if(getUserPrinterInfo().printerModel.customPaperPrinter()) {
            mJniRasterParam.density = getUserPrinterInfo().rjDensity;
            getUserPrinterInfo().paperSize = PaperSize.CUSTOM;
        }

        // The result of the label lookup is ignored. An unknown label leaves paperId at 0xFF and
        // the method still continues.
        setLabelInfoToRasterParam(getUserPrinterInfo().labelNameIndex);

        mJniRasterParam.trimTapeAfterData = getUserPrinterInfo().trimTapeAfterData;

        mJniRasterParam.rawMode = getUserPrinterInfo().rawMode;
        mJniRasterParam.closeWaitDisusingStatusCheckSec = getUserPrinterInfo().timeout.closeWaitDisusingStatusCheckSec;
        mJniRasterParam.useLegacyHalftoneEngine = getUserPrinterInfo().useLegacyHalftoneEngine;
        mJniRasterParam.banishMargin = getUserPrinterInfo().banishMargin;
        mJniRasterParam.forceStretchPrintableArea = getUserPrinterInfo().forceStretchPrintableArea;

        mJniRasterParam.biColorRedEnhancement = getUserPrinterInfo().biColorRedEnhancement;
        mJniRasterParam.biColorGreenEnhancement = getUserPrinterInfo().biColorGreenEnhancement;
        mJniRasterParam.biColorBlueEnhancement = getUserPrinterInfo().biColorBlueEnhancement;

        mJniRasterParam.customRecord = getUserPrinterInfo().customRecord;

        // This is the only place where a missing work directory becomes ERROR_WORKPATH_NOT_SET. It
        // is written into the shared status.
        if (!geBytePath()) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Workpath of print setting is not set.",
                    ErrorCode.ERROR_WORKPATH_NOT_SET.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            mResult.errorCode = ErrorCode.ERROR_WORKPATH_NOT_SET;
            return false;
        }

        return true;
    }

    /**
     * Send binary data from byte array to the printer.
     * @param binary binary data to be sent.
     * @return sending status of the binary data.
     */
    public PrinterStatus sendBinary(byte[] binary) {

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);
        // connect printer
        init();
        // The result of init() is not checked before sending, so a failed connection reaches
        // sendBinaryRaw with whatever mConnect holds.
        return sendBinaryRaw(binary);
    }


    /**
     * Send binary data from file to the printer.
     * @param filePath binary file to be sent.
     * @return sending status of the binary data.
     */
    public PrinterStatus sendBinaryFile(String filePath) {

        if (filePath == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "File path is null",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        byte[] binary = readBinaryDataFromFile(filePath);
        // A null array means the read failed, and readBinaryDataFromFile has already set the error
        // code.
        if (binary == null) {
            finish();
            return getResult();
        }
        return sendBinaryRaw(binary);
    }

    /**
     * Send database data in a CSV file to the printer
     * @param dbFilePath database data file to be sent.
     * @return database data of the CSV file.
     */
    public PrinterStatus sendDatabase(String dbFilePath) {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        if(dbFilePath == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "File path is null",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        File dbFile = new File(dbFilePath);
        String dbFileName = dbFile.getName();
        // The extension is the text after the last dot, compared without case. A name with no dot
        // uses the whole name as the extension.
        String dbExt = dbFileName.substring(dbFileName.lastIndexOf('.') + 1, dbFileName.length());
        if(!dbExt.equalsIgnoreCase("csv")) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "File extention is not \"csv\".",
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return getResult();
        }
        // Strips the extension for the native side, so "labels.csv" is sent as "labels".
        String dbFileNameWithoutExt = dbFileName.substring(0, dbFileName.lastIndexOf('.'));
        init();
        JNIWrapper.sendDatabaseData(dbFileNameWithoutExt, dbFilePath, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return getResult();
    }

    /**
     * Read and get binary data in the specified file
     * @param filePath binary file to read
     * @return binary data in the file
     */
    private byte[] readBinaryDataFromFile(String filePath) {
        byte[] binary = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            // available() is taken as the whole file size, and a single read() fills the array.
            // The result holds the bytes read in that one call.
            int length = fileInputStream.available();
            binary = new byte[length];
            fileInputStream.read(binary);
            fileInputStream.close();
        } catch (FileNotFoundException fnex) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("File \"%s\" is not found.", filePath),
                    ErrorCode.ERROR_FILE_NOT_FOUND.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
        } catch (IOException ioex) {
            // A read failure returns null with ERROR_FILE_NOT_SUPPORTED. A missing file returns
            // null with ERROR_FILE_NOT_FOUND.
            binary = null;
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("File \"%s\" is not supported.", filePath),
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
        return binary;
    }

    /**
     * Send binary raw data to the printer
     * @param binary binary data to be sent
     * @return sending status of the binary data
     */
    private PrinterStatus sendBinaryRaw(byte[] binary) {
        // Assumes mConnect is not null. Callers must have run a successful init(), or this throws.
        mConnect.send(binary, binary.length, getUserPrinterInfo().timeout.sendTimeoutSec * 1000);
        PrinterStatus result = getResult();
        // ERROR_WORKPATH_NOT_SET does not matter for raw sending, so it is cleared to success.
        if (result.errorCode == ErrorCode.ERROR_WORKPATH_NOT_SET) {
            result.errorCode = ErrorCode.ERROR_NONE;
        }
        PrinterStatus ret;
        // When waitCompletionOfSendingDataAndFile is set and the send succeeded, the result is a
        // fresh status query. That query opens and finishes its own connection cycle.
        if (mPrinterInfo.waitCompletionOfSendingDataAndFile && result.errorCode == ErrorCode.ERROR_NONE) {
            ret = this.getPrinterStatus();
        } else {
            ret = result;
        }
        // Always runs a separate ping cycle after sending. This resets the shared error code to
        // ERROR_NONE, although ret was already captured.
        waitForPingResponse();
        finish();
        return ret;
    }

    /**
     * Obtain the connected USB printer.
     * @param mgr {@link UsbManager}
     * @return the {@link UsbDevice} of the printer.
     */
    @TargetApi(12)
    public UsbDevice getUsbDevice(UsbManager mgr) {
        UsbConnectionSetting.setUsbManager(mgr);
        return UsbConnection.getUsbDevice(mgr);
    }

    /**
     * Connect the no mac address information of printer.
     * To connect to printer by bluetooth if don't have MAC address. If can get the bluetooth connection, the result will be successful.
     * If can't get the bluetooth connection, the result will be false.
     * @return true if connect to printer.
     */
    @SuppressLint("NewApi")
    @RequiresPermission("android.permission.BLUETOOTH_SCAN")
    public boolean openNoMacAddress() {
        // Only devices already bonded are tried; no discovery is run.
        Set<BluetoothDevice> devices = BluetoothConnectionSetting.getBluetoothAdapter().getBondedDevices();

        // An empty bond list fails at once with ERROR_BROTHER_PRINTER_NOT_FOUND.
        if (devices.size() <= 0) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Printer is not found.",
                    ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            return false;
        }

        BluetoothConnectionSetting setting = new BluetoothConnectionSetting();
        for (BluetoothDevice device : devices) {
            setting.macAddress = device.getAddress();

            // mConnect is set to a connection for each candidate before it is checked. If
            // checkBluetooth fails, the next pass replaces it.
            mConnect = new BluetoothConnection(setting, getResult(), getUserPrinterInfo().timeout);

            if (isCancel() ) {
                mConnect = null;
                return false;
            }

            // Clears any failure left by the previous candidate, but keeps ERROR_CANCEL so that a
            // cancel is not lost.
            if (getResult().errorCode != ErrorCode.ERROR_CANCEL) {
                getResult().errorCode = ErrorCode.ERROR_NONE;
            }
            if(checkBluetooth(device)) {
                return true;
            }
        }

        // none of the bonded devices answered as a Brother printer
        Logging.sendLogWithLevelV3(
                Log.Level.Error,
                "Brother printer is not found.",
                ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND.getId(),
                Logging.getCurrentFileName(),
                Logging.getCurrentLine());
        // Reached only when every bonded device failed the status check.
        getResult().errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        mConnect = null;
        return false;
    }

    /**
     * Adjustment of images according to the size of the output paper by printer.
     * <br>
     * For the JPEG, BMP and PNG files input, or a PRN file. This method is used to print only one file.
     * @param path the file path of printing image.
     * @return the status of the result.
     */
    public PrinterStatus printFile(String path) {
        // The extension is the text after the last dot. Image types are compared without case, but
        // "prn" must be lower case.
        String ext = path.substring(path.lastIndexOf(".", path.length()) + 1, path.length());

        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("png")) {
            // Each path opens and closes its own connection. The return values are ignored, and
            // the shared status carries the result.
            sendPrintData(path);
        } else if (ext.equals("prn")) {
            sendFile(path);
        } else {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Extension \"%s\" is not supported for file printing.", ext),
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
        return getResult();
    }

    /**
     * Adjustment of images according to the size of the output paper by printer.
     * <br>
     * For the JPEG, BMP and PNG in a file list. This method is used to print multiple images chosen by user.
     * @param list the file list of printing image.
     * @return the status of the result.
     */
    public PrinterStatus printFileList(List<String> list) {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        // Connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        for(int i = 0; i < list.size(); i++) {
            String ext = list.get(i).substring(list.get(i).lastIndexOf(".", list.get(i).length()) + 1, list.get(i).length());
            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("png")) {
                // Every page gets the total of list size times numberOfCopies as its length. For
                // example, 3 files with 2 copies give 6 for each call.
                sendPrintData(list.get(i), connectionObserver, i, list.size() * getUserPrinterInfo().numberOfCopies);
            } else {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        String.format("Extension \"%s\" is not supported for list file printing.", ext),
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            }

            // Stops at the first failure and runs finish(), so the connection and timer from
            // init() are released before returning.
            if(getResult().errorCode != ErrorCode.ERROR_NONE) {
                finish();
                return getResult();
            }
        }

        finish();

        return getResult();
    }

    /**
     * Prints the bitmaps produced by the given suppliers in one job.
     * @param list the suppliers of the images to print.
     * @return the status of the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public PrinterStatus printImagesWithFunction(List<kotlin.jvm.functions.Function0<Bitmap>> list) {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        // Connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        for (int i = 0; i < list.size(); i++) {
            // Each supplier runs only when its page is reached, so only one bitmap is created at a
            // time.
            Bitmap image = list.get(i)
                    .invoke();
            printImage(image, connectionObserver, i, list.size() * getUserPrinterInfo().numberOfCopies);
            // As in printFileList, a failure runs finish() and returns.
            if (getResult().errorCode != ErrorCode.ERROR_NONE) {
                finish();
                return getResult();
            }
        }
        finish();
        return getResult();
    }
    /**
     * Internal method for sending data.
     */
    private void sendPrintData(String temp, ConnectionObserver connectionObserver, int index, int length) {
        // With softFocusing, the image is first rescaled into the temp JPEG and printing reads
        // from there. Without it, the source file is decoded directly.
        if (getUserPrinterInfo().softFocusing) {
            getResult().errorCode = convertToJpeg(temp);

        } else {
            // byteFilePath is static, so the path of the current image is shared by every Printer
            // instance.
            Printer.byteFilePath = temp;
        }

        if (getResult().errorCode == ErrorCode.ERROR_NONE) {
            Bitmap bitmap = decodeFile(Printer.byteFilePath);
            if (bitmap == null) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Bitmap is null.",
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            }

            if (getResult().errorCode == ErrorCode.ERROR_NONE) {
                printImage(bitmap, connectionObserver, index ,length);

            }
        }
    }

    /**
     * Prints one page of a multi-page job on an open connection.
     * @param bitmap the image to print.
     * @param connectionObserver observer of the open connection.
     * @param index the index number of image.
     * @param length the total number of pages.
     */
    private void printImage(Bitmap bitmap, ConnectionObserver connectionObserver, int index, int length) {
        BitmapData bitmapData = new BitmapData();
        bitmapData.bitmapHeight = bitmap.getHeight();
        bitmapData.bitmapWidth = bitmap.getWidth();
        // bitmapFile points at the shared temp data file prepared by init(), which the native
        // print writes through.
        bitmapData.bitmapFile = bytePath;

        JNIWrapper.print(bitmap, bitmapData, connectionObserver, index, length);

        // The bitmap is always recycled after printing, so callers must not use it again.
        if (false == bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * Internal method for sending data.
     */
    private PrinterStatus sendPrintData(String temp) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // Connect printer
        init();
        // On a failed init the method returns at once; init() has already run finish() itself in
        // the failure paths shown.
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        if (getUserPrinterInfo().softFocusing) {
            getResult().errorCode = convertToJpeg(temp);

        } else {
            Printer.byteFilePath = temp;
        }

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }
        // A null bitmap without an error code (a decode that did not throw) reaches
        // printImage(Bitmap), which reports ERROR_FILE_NOT_SUPPORTED.
        Bitmap bitmap = decodeFile(Printer.byteFilePath);

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }
        // printImage(Bitmap) resets the error code and runs init() again, reusing the connection
        // that is still open.
        return printImage(bitmap);
    }

    /**
     * Method to convert image data.
     * @param bitmap Bitmap for sending data.
     * @return the status of the result.
     */
    public PrinterStatus printImage(Bitmap bitmap) {
        Logger.d(TAG, "printImage start");
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        // Checked before init(), so a null bitmap never opens a connection.
        if (bitmap == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Bitmap is null.",
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return getResult();
        }

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        if (!checkPaper()) {
            finish();
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        BitmapData bitmapData = new BitmapData();
        bitmapData.bitmapHeight = bitmap.getHeight();
        bitmapData.bitmapWidth = bitmap.getWidth();
        bitmapData.bitmapFile = bytePath;

        JNIWrapper.print(bitmap, bitmapData, connectionObserver);

        // Recycles the caller's bitmap, so it cannot be drawn or printed again after this call.
        if (false == bitmap.isRecycled()) {
            bitmap.recycle();
        }
        finish();

        return getResult();
    }

    /**
     * Obtain printable pages of a PDF file.
     * @param path the printable PDF filePath.
     * @return the page number.
     */
    @SuppressLint("NewApi")
    public int getPDFFilePages(String path) {
        int pageNumber = 0;
        try {
            File pdfFile = new File(path);
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);
            // Returns 0 when the file cannot be opened as a PDF. The descriptor itself is not
            // closed here.
            pageNumber = pdfRenderer.getPageCount();
            pdfRenderer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return pageNumber;
    }
    /**
     * Get paper print size from PDF pages and print out specified pages.
     * @param path the printing PDF filePath.
     * @param pageIndex the printing page index[1-{@link #getPDFFilePages}].
     * @return the status of the result.
     */
    @SuppressLint("NewApi")
    public PrinterStatus printPdfFile(String path, int pageIndex) {
        // Prints a single page with offset 0 and numberOfCopies as the total length.
        return printPdfPage(path, pageIndex, 0, mPrinterInfo.numberOfCopies);
    }

    /**
     * Get printing page infomation from PDF file, the infomation included the size and number of printable pages.
     * @param path to the printable PDF file.
     * @param pageIndex to the printable PDF pages.
     * @param pageOffset the page offset to print.
     * @param pageLength the page length to print.
     * @return back the status of the result.
     */
    public PrinterStatus printPdfPage(String path, int pageIndex, int pageOffset, int pageLength) {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);
        File pdfFile = new File(path);
        if (pdfFile.exists()) {
            // The paper is checked before init(), so a missing paper fails without opening a
            // connection.
            if (checkPaper()) {
                init();

                if (getResult().errorCode == ErrorCode.ERROR_NONE) {
                    Bitmap bitmap = printPdfRenderer(pdfFile, pageIndex);
                    if (getResult().errorCode == ErrorCode.ERROR_NONE) {
                        printImage(bitmap, new ConnectionObserver(mConnect, getUserPrinterInfo()),
                                pageOffset, pageLength);
                    }
                }
                finish();

                return getResult();
            } else {
                finish();
                return getResult();
            }
        } else {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("File \"%s\" is not found.", pdfFile),
                    ErrorCode.ERROR_FILE_NOT_FOUND.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }
    }

    @SuppressLint("NewApi")
    private Bitmap printPdfRenderer(File pdfFile, int page) {
        Bitmap printBitmap = null;
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page pdfPage = null;

        try {
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);

            // pageIndex is 1-based; page 1 opens index 0. An out-of-range index throws from
            // openPage and is not caught here.
            pdfPage = pdfRenderer.openPage(page - 1);

            int width = pdfPage.getWidth();
            int length = pdfPage.getHeight();

            int printWidth = getPaper().mImageAreaWidthDot;
            int printLength = getPaper().mImageAreaHeightDot;

            if (getUserPrinterInfo().printMode == PrintMode.FIT_TO_PAPER) {
                printWidth = getPaper().mPaperWidthDot;
                printLength = getPaper().mPaperHeightDot;
            }
            float scale = calculateScale(width, length, printWidth, printLength, getPrinterInfo().rotation);
            // The bitmap size is the page size in points times the fitting scale. For example, a
            // 200x100 page at scale 2.0 gives 400x200 pixels.
            printBitmap = Bitmap.createBitmap((int) (width * scale), (int) (length * scale),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(printBitmap);
            // The bitmap is filled white first, because PdfRenderer draws onto a transparent
            // bitmap and leaves the background see-through.
            canvas.drawColor(Color.WHITE);

            pdfPage.render(printBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (IOException ex) {
            // Any IOException from opening or rendering is reported as ERROR_OUT_OF_MEMORY.
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Low memory.",
                    ErrorCode.ERROR_OUT_OF_MEMORY.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
        }

        // Close PDF Renderer
        if (pdfPage != null) {
            pdfPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        // Close file descriptor
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return printBitmap;
    }

    /**
     * Get Bitmap instance with Decode file and check load image error.
     * If the image data is too big to decode, the smaller image data will be loaded.
     * @param path the filePath of decode file.
     * @return bitmap data.
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = null;
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory needed before any
        // downsampling is tried.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Each OutOfMemoryError retries with the next larger inSampleSize (1, 2, 3, ...), which
        // decodes a smaller bitmap each time. The loop ends only on a decode that does not throw,
        // or on the early return below.
        for (int i = 1; ; i++) {
            try {
                options.inSampleSize = i;
                bmp = BitmapFactory.decodeFile(path, options);
                break;
            } catch (OutOfMemoryError me) {
                // In ORIGINAL mode, or SCALE mode at exactly 1.00, the output size follows the
                // pixel size, so a downsampled bitmap would print smaller. These modes give up
                // with ERROR_OUT_OF_MEMORY instead of retrying.
                if (getUserPrinterInfo().printMode == PrintMode.ORIGINAL || (getUserPrinterInfo().printMode == PrintMode.SCALE && getUserPrinterInfo().scaleValue == 1.00)) {
                    Logging.sendLogWithLevelV3(
                            Log.Level.Error,
                            "Low memory.",
                            ErrorCode.ERROR_OUT_OF_MEMORY.getId(),
                            Logging.getCurrentFileName(),
                            Logging.getCurrentLine());
                    getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
                    return null;
                }
            }
        }

        return bmp;
    }

    /**
     * get the width and height from bitmap.
     * @param srcWidth the bitmap of width for size adaption.
     * @param srcHeight the bitmap of height for size adaption.
     * @param dstWidth the bitmap of width for size adaption.
     * @param dstHeight the bitmap of height for size adaption.
     * @return back the actual unit.
     */
    private float calculateScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight, PrinterInfo.Rotation rotation) {
        // With a source of 400x200 and a target of 200x300, wRate is 0.5 and hRate is 1.5, so the
        // unrotated scale becomes 0.5.
        float wRate = (float) dstWidth / srcWidth;
        float hRate = (float) dstHeight / srcHeight;
        float wRateRotated = (float) dstWidth / srcHeight;
        float hRateRotated = (float) dstHeight / srcWidth;
        float scaleRate;
        // Landscape counts as one quarter turn, added to the rotation id. An even total compares
        // width with width; an odd total swaps the source axes. For example, landscape with
        // rotation id 1 gives 2, so it uses the unswapped rates.
        if (((mJniRasterParam.orientation == PrinterInfo.Orientation.LANDSCAPE.getId() ? 1 : 0) + rotation.getId()) % 2 == 0) {
            scaleRate = wRate;
            // A zero or negative target height means there is no length limit, so only the width
            // rate applies. Otherwise the smaller rate is used so that both sides fit.
            scaleRate = dstHeight > 0 ? Math.min(scaleRate, hRate) : scaleRate;
        } else {
            scaleRate = wRateRotated;
            scaleRate = dstHeight > 0 ? Math.min(scaleRate, hRateRotated) : scaleRate;
        }
        return scaleRate;
    }

    /** Set the custom paper for a printer model that supports custom paper.
     * @param model the printer model.
     * @param customPaper the path of the custom paper file.
     * @return true if setting successful.
     */
    public boolean setCustomPaper(Model model, String customPaper) {
        if (customPaper == null || "".equals(customPaper)) {
            return false;
        }

        if(!getUserPrinterInfo().printerModel.customPaperPrinter()) {
            return false;
        }

        // Applies the model only when the current model already supports custom paper. It is not
        // checked whether the new model does.
        getUserPrinterInfo().printerModel = model;
        getUserPrinterInfo().paperSize = PaperSize.CUSTOM;

        getUserPrinterInfo().customPaper = customPaper;

        // Rebuilds the parameter block from the user info. This sets customPaperPath from the
        // printer info's customPaper set just above.
        createRasterPrint();

        JNIWrapper.init(mJniRasterParam);

        getPrinterSpec();

        // The paper is valid only if the native side can build label parameters for it. A null
        // result fails the whole setting.
        LabelParam param = getLabelParam();
        if (param == null) {
            Logger.d(TAG, "LabelParam param = getLabelParam()");
            return false;
        }
        return true;
    }

    /**
     * Get the information of paper ,including mHeadpin, width, length and so on.
     * @return the param of custom paper.
     */
    public LabelParam getLabelParam() {
        // Models that support neither custom paper nor labels have no label parameters and get
        // null.
        if(!getUserPrinterInfo().printerModel.customPaperPrinter() && !getUserPrinterInfo().printerModel.labelPrinter()) {
            return null;
        } else {
            Logger.d(TAG, "getLabelParamJNI start");
            // The paper is replaced from the native side on every call, so getPaper() reflects
            // this result afterwards.
            setPaper(JNIWrapper.getLabelParamJNI());
        }

        if(getPaper() == null) {
            Logger.d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
            getResult().errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
            return null;
        }

        LabelParam ret = new LabelParam();

        ret.headPinNum = getSpec().mHeadpin;
        ret.tubeHeadPinNum = getSpec().mTubeHeadpin;
        ret.labelWidth = getPaper().mLabelWidth;
        ret.labelLength = getPaper().mLabelLength;
        ret.paperWidth = getPaper().mPaperWidth;
        ret.paperLength = getPaper().mPaperHeight;
        ret.imageAreaWidth = getPaper().mImageAreaWidthDot;
        ret.imageAreaLength = getPaper().mImageAreaHeightDot;
        ret.pinOffsetLeft = getPaper().mPinOffsetLeft;
        ret.pinOffsetRight = getPaper().mPinOffsetRight;
        ret.physicalOffsetX = getPaper().mPhysicalOffsetXDot;
        ret.physicalOffsetY = getPaper().mPhysicalOffsetYDot;
        ret.labelType = getPaper().mLabelType;
        ret.isAutoCut = mJniRasterParam.isAutoCut;
        ret.isEndCut = mJniRasterParam.isCutAtEnd;
        ret.isHalfCut = mJniRasterParam.isHalfCut;
        ret.isSpecialTape = mJniRasterParam.isSpecialTape;
        ret.isCutMark = mJniRasterParam.isCutMark;
        ret.paperName = getPaper().mPaperName;
        ret.paperNameInch = getPaper().mPaperNameInch;
        ret.paperID = getPaper().mPaperId;

        return ret;
    }

    public static ArrayList<LabelParam> getLabelParamList(Model model) {
        JNIRasterParam param = new JNIRasterParam();
        param.modelId = model.getId();
        param.paperId = model.getDefaultPaper();

        // Sets up the native side for this model and its default paper. This replaces the native
        // state of any Printer instance.
        JNIWrapper.init(param);
        Paper[] paperList = JNIWrapper.getPaperList();

        Paper paper = null;
        PrinterSpec spec = JNIWrapper.getPrinterSpec();

        ArrayList<LabelParam> ret = new ArrayList<LabelParam>();
        for (int i = 0; i < paperList.length; i++) {
            paper = paperList[i];
            LabelParam p = new LabelParam();

            p.headPinNum = spec.mHeadpin;
            p.tubeHeadPinNum = spec.mTubeHeadpin;
            p.labelWidth = paper.mLabelWidth;
            p.labelLength = paper.mLabelLength;
            p.paperWidth = paper.mPaperWidth;
            p.paperLength = paper.mPaperHeight;
            p.imageAreaWidth = paper.mImageAreaWidthDot;
            p.imageAreaLength = paper.mImageAreaHeightDot;
            p.pinOffsetLeft = paper.mPinOffsetLeft;
            p.pinOffsetRight = paper.mPinOffsetRight;
            p.physicalOffsetX = paper.mPhysicalOffsetXDot;
            p.physicalOffsetY = paper.mPhysicalOffsetYDot;
            p.labelType = paper.mLabelType;
            p.paperName = paper.mPaperName;
            p.paperNameInch = paper.mPaperNameInch;
            p.paperID = paper.mPaperId;
            
            ret.add(p);
        }

        return ret;
    }

    /**
     * Open a connection that stays open until {@link #endCommunication} is called.
     *
     * @return the status of the result.
     */
    public boolean startCommunication() {
        setCancel(false);

        // Connect printer
        if(init()) {
            // Multi mode makes later finish() calls keep this connection open until
            // endCommunication.
            mConnect.setMulti(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Close the connection opened by {@link #startCommunication}.
     *
     * @return the status of the result
     */
    public boolean endCommunication() {
        setCancel(false);

        // With no open connection there is nothing to close, and the result is still true.
        if(mConnect == null) {
            return true;
        }

        mConnect.setMulti(false);

        finish();

        return true;
    }

    /**
     * Start a template print. The charset is used to encode the replaced text.
     *
     * @param printDensity print density
     * @param charEncode   Charactor encode
     * @return the result of the communication
     */
    public boolean startPTTPrint(int printDensity, String charEncode) {

        this.charEncode = charEncode;

        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        // Starts a new template command buffer; the replaceText calls that follow add to it before
        // flushPTTPrint sends it.
        JNIWrapper.initPTTCommand(printDensity);

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Send the template print commands to the printer.
     *
     * @return the status of the result
     */
    public PrinterStatus flushPTTPrint() {
        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        init();

        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        // The template options are taken from the shared printer info at the time of the flush.
        JNITemplatePrintOption option = new JNITemplatePrintOption(mPrinterInfo);
        JNIWrapper.setTemplatePrintOption(option);

        JNIWrapper.printPTTCommand(connectionObserver);

        finish();

        return getResult();
    }

    /**
     * Set the bluetooth adapter used for Bluetooth connections.
     * @param adapter the bluetooth adapter.
     */
    @TargetApi(5)
    public void setBluetooth(BluetoothAdapter adapter) {
        BluetoothConnectionSetting.setBluetoothAdapter(adapter);
    }

    /**
     * Currently ignored.
     * @param credential channel credential.
     */
    public void setCredential(ChannelCredential credential) {
    }

    /**
     * Replace the text of the template fields with the given name.
     * @param oldStr field name
     * @param newStr new text
     * @return the result of the communication
     */
    public boolean replaceTextName(String oldStr, String newStr) {
        byte[] newText = getBytes(newStr);
        byte[] name = getBytes(oldStr);

        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextName(newText, name);

        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * Replace template text with the given string.
     * @param newStr new text
     * @return the result of the communication
     */
    public boolean replaceText(String newStr) {
        byte[] newText = getBytes(newStr);

        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceText(newText);

        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * Replace the text of the template field at the given index.
     * @param newStr new text
     * @param index field index
     * @return the result of the communication
     */
    public boolean replaceTextIndex(String newStr, int index) {
        byte[] newText = getBytes(newStr);

        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextIndex(newText, index);

        // Always returns true, whatever error code the native call left.
        return true;
    }

    /**
     * Encode the string with the charset given to startPTTPrint, or the platform default.
     * @param newStr the string to encode
     * @return the encoded bytes, or null if the charset is not supported
     */
    private byte[] getBytes(String newStr) {
        byte[] newText;
        // With a charset from startPTTPrint the text is encoded in it. Otherwise the platform
        // default charset is used.
        if(charEncode != null) {
           ByteArrayOutputStream byteArrayOutputStream = null;
           OutputStreamWriter outWriter = null;
           PrintWriter printWriter = null;

           try {
               byteArrayOutputStream = new ByteArrayOutputStream();
               outWriter = new OutputStreamWriter(byteArrayOutputStream, charEncode);
               printWriter = new PrintWriter(outWriter);
               printWriter.write(newStr);
               printWriter.flush();
               newText = byteArrayOutputStream.toByteArray();

           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
               // An unsupported charset name yields null, which is passed on to the native calls.
               newText = null;

           } finally {
               if(printWriter != null){
                   printWriter.close();
               }
               if(outWriter != null){
                   try {
                       outWriter.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               if(byteArrayOutputStream != null){
                   try {
                       byteArrayOutputStream.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
           }
        }else{
           newText = newStr.getBytes();
        }
        return newText;
    }

    /**
     * Replace the text of the template fields with the given name.
     * @param oldStr field name
     * @param newStr new text
     * @param charSet charset to encode both strings
     * @return the result of the communication
     */
    public boolean replaceTextName(String oldStr, String newStr, Charset charSet ) {
        byte[] newText = newStr.getBytes(charSet);
        byte[] name = oldStr.getBytes(charSet);

        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextName(newText, name);

        return (getResult().errorCode == ErrorCode.ERROR_NONE);
    }

    /**
     * Replace the text of the template field at the given index.
     * @param newStr new text
     * @param index field index
     * @param charSet charset to encode the text
     * @return the result of the communication
     */
    public boolean replaceTextIndex(String newStr, int index, Charset charSet) {
        byte[] newText = newStr.getBytes(charSet);

        getResult().errorCode = ErrorCode.ERROR_NONE;
        JNIWrapper.replaceTextIndex(newText, index);

        return true;
    }

    /**
     * Transfer a .pdz, .pd3 or .blf file to the printer.
     * @param filePath path of the file to transfer
     * @return the status of the result
     */
    public PrinterStatus transfer(String filePath) {
        if (filePath == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Transfer file is null.",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        // The return value is ignored; createWorkPath below reports the failure.
        getByteFilePath();

        // create work path
        String workPathName = getWorkPath();
        if(!createWorkPath(workPathName)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Fail to create work directory \"%s\".", workPathName),
                    ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        File file = new File(filePath);

        if(false == file.exists()) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Transfer file \"%s\" is not found.", filePath),
                    ErrorCode.ERROR_FILE_NOT_FOUND.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }

        // pdz is unzipped into the work directory, while blf and pd3 are passed as they are. Other
        // extensions, or an empty archive, give null.
        String[] fileList = transferFileCheck(filePath);
        if(fileList == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("File \"%s\" is not support for file transfer.", filePath),
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            finish();
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        JNIWrapper.templateFile(fileList, connectionObserver);

        finish();

        return getResult();
    }

    /**
     * Transfer Template data file
     * @param fileList: The Template data file paths
     * @param transferTemplateObserver: Observer to catch transfer progress
     */
    public Map<String, TransferErrorCode> transferTemplateFiles(String[] fileList, ProgressTask.Callback transferTemplateObserver) {
        pdzCheckAndSendLog(fileList);
        // pdz files are only logged as an error; they are still passed to the native transfer.
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferTemplateFilesJNI(fileList, connectionObserver), transferTemplateObserver, String.class);
    }

    /**
     * Transfer Firmware data file
     * @param fileList: The Firmware data file paths
     * @param transferFirmwareObserver: Observer to catch transfer progress
     */
    public Map<String, TransferErrorCode> transferFirmwareFiles(String[] fileList, ProgressTask.Callback transferFirmwareObserver) {
        pdzCheckAndSendLog(fileList);
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferFirmwareFilesJNI(fileList, connectionObserver), transferFirmwareObserver, String.class);
    }

    /**
     * Transfer printer configuration files
     * @param fileList: The printer configuration file paths
     * @param transferPrinterConfigurationObserver: Observer to catch transfer progress
     */
    public Map<String, TransferErrorCode> transferPrinterConfigurationFiles(String[] fileList, ProgressTask.Callback transferPrinterConfigurationObserver) {
        pdzCheckAndSendLog(fileList);
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferPrinterConfigurationFilesJNI(fileList, connectionObserver), transferPrinterConfigurationObserver, String.class);
    }

    /**
     * Transfer Database files
     * @param fileList: Database file paths
     * @param transferDatabaseFiles: Observer to catch transfer progress
     */
    public Map<String, TransferErrorCode> transferDatabaseFiles(String[] fileList, ProgressTask.Callback transferDatabaseFiles) {
        // Unlike the other transfers, database files skip the pdz check.
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferDatabaseFilesJNI(fileList, connectionObserver), transferDatabaseFiles, String.class);
    }


    /**
     * Transfer a binary file list
     * @param fileList: binary file list to transfer
     * @param transferBinaryDataObserver: Observer to catch transfer progress
     */
    public Map<String, TransferErrorCode> transferBinaryFiles(String[] fileList, ProgressTask.Callback transferBinaryDataObserver) {
        pdzCheckAndSendLog(fileList);
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferBinaryFilesJNI(fileList, connectionObserver), transferBinaryDataObserver, String.class);
    }

    /**
     * Transfer a binary data list
     * @param byteBuffers: binary data list to transfer with ByteBuffer
     * @param transferBinaryDataObserver: Observer to catch transfer progress
     */
    public Map<Integer, TransferErrorCode> transferBinaryData(ByteBuffer[] byteBuffers, ProgressTask.Callback transferBinaryDataObserver) {
        // The native side needs direct buffers, so heap buffers are copied first.
        return runTransferFiles((ConnectionObserver connectionObserver) -> JNIWrapper.transferBinaryDataJNI(convertToDirectByteBuffers(byteBuffers), connectionObserver), transferBinaryDataObserver, Integer.class);
    }

    private ByteBuffer[] convertToDirectByteBuffers(ByteBuffer[] byteBuffers) {
        ByteBuffer[] directByteBuffers = new ByteBuffer[byteBuffers.length];
        for (int i = 0; i < byteBuffers.length; i++) {
            // Direct buffers are passed as they are, sharing their position and limit with the
            // caller.
            if (byteBuffers[i].isDirect()) {
                directByteBuffers[i] = byteBuffers[i];
            } else {
                // Copies only the remaining bytes and advances the source position to its limit.
                // flip() then makes the copy readable from 0.
                ByteBuffer direct = ByteBuffer.allocateDirect(byteBuffers[i].remaining());
                direct.put(byteBuffers[i]);
                direct.flip();
                directByteBuffers[i] = direct;
            }
        }
        return directByteBuffers;
    }

    /**
     * Remove the templates with the given keys from the printer.
     *
     * @param list: Template key or index list to remove
     * @return the status of the result
     */
    public PrinterStatus removeTemplate(List<Integer> list) {
        removeTemplateV4(list);
        return getResult();
    }

    /**
     * Remove the templates with the given keys from the printer.
     *
     * @param list: Template key or index list to remove
     * @return Map of the result (key: index or key of the templates to delete，values: status)
     */
    public Map<Integer, RemoveTemplate.ErrorCode> removeTemplateV4(List<Integer> list) {

        // A null or empty list fails before any connection is opened, and returns an empty map.
        if (list == null || list.size() == 0) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Remove template key list is null or empty",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return new HashMap<>();
        }
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            Logging.sendLogWithLevelV3(Log.Level.Error, "Printer status is not ready", getResult().errorCode.getId(),
                    Logging.getCurrentFileName(), Logging.getCurrentLine());
            // On a failed init the result is an empty map; the reason is only in the shared
            // status.
            return new HashMap<>();
        }
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        Map<Integer, RemoveTemplate.ErrorCode> map = JNIWrapper.removeTemplate(list, connectionObserver);
        finish();

        return map;
    }

    /**
     * Get the list of templates stored in the printer.
     * @param templateInfoList: list that receives the template information
     * @return the status of the result
     */
    public PrinterStatus getTemplateList(List<TemplateInfo> templateInfoList) {

        getResult().errorCode = ErrorCode.ERROR_NONE;

        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        JNIWrapper.getTemplateList(templateInfoList, connectionObserver);

        finish();

        return getResult();
    }

    /**
     * Update the firmware of the printer with the specied file.
     * @param filePath: firmware file path
     * @return the status of the result
     */
    public PrinterStatus updateFirm(String filePath) {
        // Firmware update is allowed only over USB, Bluetooth and network.
        if ((getUserPrinterInfo().port != PrinterInfo.Port.USB) && (getUserPrinterInfo().port != PrinterInfo.Port.BLUETOOTH)
                && (getUserPrinterInfo().port != PrinterInfo.Port.NET)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Firm Update is not support in this connection interface",
                    ErrorCode.ERROR_PORT_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PORT_NOT_SUPPORTED;
            return getResult();
        }

        if (filePath == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "File path is null",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        getByteFilePath();

        // create work path
        String workPathName = getWorkPath();
        if(!createWorkPath(workPathName)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Fail to create work directory \"%s\".", workPathName),
                    ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        File file = new File(filePath);

        if(false == file.exists()) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Firm file \"%s\" is not found.", filePath),
                    ErrorCode.ERROR_FILE_NOT_FOUND.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
            finish();
            return getResult();
        }

        String[] fileList = transferFileCheck(filePath);
        // A pdz holding more than one file is rejected, because exactly one firmware file is sent.
        if(fileList == null || fileList.length != 1) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("File \"%s\" is not support for firm update.", filePath),
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            finish();
            return getResult();
        }

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        JNIWrapper.updateFirm(fileList[0], connectionObserver);

        // The status is captured before finish(). The status object is shared, so its fields can
        // still change later.
        PrinterStatus resultStatus = getResult();

        finish();

        return resultStatus;
    }

    public PrinterStatus updateFirm(ArrayList<String> filePaths) {
        if (filePaths == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Array of file path is null",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);

        // connect printer
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        getByteFilePath();
        String workPathName = getWorkPath();
        if (!createWorkPath(workPathName)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Fail to create work directory \"%s\".", workPathName),
                    ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return getResult();
        }

        ArrayList<String> filteredList = new ArrayList<String>();
        // Every file is checked before anything is sent. The first missing or unsupported file
        // ends the whole update.
        for (String filePath: filePaths)
        {
            File file = new File(filePath);

            if (!file.exists()) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        String.format("Firm file \"%s\" is not found.", filePath),
                        ErrorCode.ERROR_FILE_NOT_FOUND.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
                finish();
                return getResult();
            }

            String[] fileList = transferFileCheck(filePath);
            if(fileList == null || fileList.length != 1) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        String.format("File \"%s\" is not support for firm update.", filePath),
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                finish();
                return getResult();
            }
            filteredList.add(fileList[0]);
        }
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

        JNIWrapper.updateFirms(filteredList.toArray(new String[filteredList.size()]), connectionObserver);
        PrinterStatus resultStatus = getResult();
        finish();

        return resultStatus;
    }

    /**
     * Check that a paper is set; otherwise set ERROR_WRONG_CUSTOM_INFO or ERROR_WRONG_LABEL.
     */
    private boolean checkPaper() {
        // Check paper
        if (getPaper() != null) {
            return true;
        }
        // The error code tells apart a custom-paper model from a label model when no paper was
        // found.
        if(getUserPrinterInfo().printerModel.customPaperPrinter()) {
            Logger.d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Custom paper of print setting has some problem",
                    ErrorCode.ERROR_WRONG_CUSTOM_INFO.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
        } else {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Label of print setting has some problem",
                    ErrorCode.ERROR_WRONG_LABEL.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_WRONG_LABEL;
        }
        return false;
    }

    /**
     * Set the utilization of paper with the parameter of Paper object.
     * @param paper the size of paper for printing.
     */
    public void setPaper(Paper paper) {
        mPaper = paper;
    }

    /**
     * Get the paper used for printing.
     * @return the paper used for printing.
     */
    public Paper getPaper() {
        return mPaper;
    }

    /**
     * Get the list of papers of the current model.
     * @return the papers of the current model.
     */
    public Paper[] getPaperList() {
        // Sets up the native side again so the list matches the current parameter block.
        JNIWrapper.init(mJniRasterParam);
        return JNIWrapper.getPaperList();
    }

    /**
     * Get the communication setting of printer used for the printing.
     * A new setting is created if none is set yet.
     * @return the status of printing setting.
     */
    public PrinterInfo getPrinterInfo() {
        // Creates default printer info on first use. It is stored in the static field, so all
        // instances share it.
        if (getUserPrinterInfo() == null) {
            setUserPrinterInfo(new PrinterInfo());
        }

        return getUserPrinterInfo();
    }

    /**
     * Request the printer configuration.
     * @param request request passed to the printer
     * @return the response, or null if the connection failed
     */
    @Nullable
    public String requestPrinterConfigV4(String request) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }

        String response = JNIWrapper.requestPrinterConfigJNI(request, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return response;
    }

    /**
     * Update the printer configuration.
     * @param request request passed to the printer
     * @return the response, or null if the connection failed
     */
    @Nullable
    public String updatePrinterConfigV4(String request) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }

        String response = JNIWrapper.updatePrinterConfigJNI(request, new ConnectionObserver(mConnect, getUserPrinterInfo()));
        finish();
        return response;
    }

    /**
     * Get the printer specification of the current model.
     * @return the printer specification.
     */
    public PrinterSpec getPrinterSpec() {
        Logger.d(TAG, "getPrinterSpec start");
        setSpec(JNIWrapper.getPrinterSpec());
        // Throws NullPointerException if the native side returns no spec.
        Logger.d(TAG, "Headpin=" + getSpec().mHeadpin + "UsdId" + getSpec().mUsdId + "ModelId" + getSpec().mModelId);
        return getSpec();
    }

    /**
     * Get the device status.
     * @return device status
     */

    public PrinterStatus getPrinterStatus() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        Logger.d(TAG, "getPrinterStatus");

        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        JNIWrapper.getStatus(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();

    }

    /**
     * Get the device status.
     * @return device status
     */

    public String getPrinterStatusV4() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        Logger.d(TAG, "getPrinterStatusV4");

        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return null;
        }

        String result = JNIWrapper.getStatusV4JNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return result;

    }

    /**
     * Wait until the printer answers.
     * @return device status
     */
    public PrinterStatus waitForPingResponse() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        Logger.d(TAG, "getPrinterStatus");

        init();
        if (getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        JNIWrapper.waitForPingResponse(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();
    }

    /**
     * Update the bluetooth setting.
     * @param newBluetoothPreference BluetoothPreference object that contain the new setting
     * @return device status
     */

    public PrinterStatus updateBluetoothPreference(BluetoothPreference newBluetoothPreference) {
        if( getUserPrinterInfo() == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "User printer info is null.",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        // Bluetooth preferences are supported only for the listed MW models.
        if ((getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_170)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Printer is not support to update bluetooth preference.",
                    ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
            return getResult();
        }

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        // A status query must succeed before the Bluetooth settings are changed.
        JNIWrapper.getStatus(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        Bluetooth_21 btInstance = new Bluetooth_21(mConnect, getUserPrinterInfo());
        btInstance.updatePrinterBluetoothSetting(newBluetoothPreference);

        finish();
        return getResult();
    }

    /**
     * Send RAW data saved in PRN file. This method is used for PRN file sending.
     *
     * @param filePath PRN file path
     * @return true if sending successful.
     */
    private boolean sendFile(String filePath) {

        // initialize error code to error none
        getResult().errorCode = ErrorCode.ERROR_NONE;
        // initialize the cancel flag to false
        setCancel(false);

        Logger.d(TAG, "sendFile start");

        // init print data as getBytePath, etc.
        init();
        if (getResult().errorCode == ErrorCode.ERROR_NONE) {
            // The PRN file is sent as raw data. The method returns true even if the native send
            // failed; the shared status holds the outcome.
            JNIWrapper.sendPrn(new ConnectionObserver(mConnect, getUserPrinterInfo()), filePath);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Scan for BLE printers.
     * @param adapter Bluetooth adapter
     * @param scanTimeout Generic scan timeout
     * @return The List of discovered BLE printers; List &lt; BLEPrinter &gt;
     */
    @SuppressLint("MissingPermission") // The caller must get permission.
    @TargetApi(21)
    public List<BLEPrinter> getBLEPrinters(BluetoothAdapter adapter, long scanTimeout){
        List<BLEPrinter> printerList = new ArrayList<>();
        BLEDeviceSearcher searcher = new BLEDeviceSearcher(adapter);
        for(BLEDeviceSearcherResult discoveredPrinter : searcher.scanSync(scanTimeout)){
            // Only the advertised device name is kept for each scan result.
            BLEPrinter bLEPrinter = new BLEPrinter(discoveredPrinter.scanRecord.getDeviceName());
            printerList.add(bLEPrinter);
        }
        return printerList;
    }

    /**
     * Set the context, adapter and resolve timeout used for BLE connections.
     * @param context Context
     * @param bluetoothAdapter Bluetooth adapter
     * @param resolveBLETimeoutMilliSeconds  Generic resolve BLE timeout milliseconds value
     */
    public void setBluetoothLowEnergy(Context context, BluetoothAdapter bluetoothAdapter, long resolveBLETimeoutMilliSeconds) {
        mContextForBLE = context;
        mBluetoothAdapterForBLE = bluetoothAdapter;
        mBLEResolveTimeoutMilliSeconds = resolveBLETimeoutMilliSeconds;
    }

    /**
     * Apply the cut and label settings and select the matching paper.
     * @return true if setting successful.
     */
    public boolean setLabelInfo(LabelInfo labelInfo) {
        getUserPrinterInfo().isAutoCut = labelInfo.isAutoCut;
        getUserPrinterInfo().isCutAtEnd = labelInfo.isEndCut;
        getUserPrinterInfo().isHalfCut = labelInfo.isHalfCut;
        getUserPrinterInfo().isSpecialTape = labelInfo.isSpecialTape;
        getUserPrinterInfo().isCutMark = labelInfo.isCutMark;

        // Applies the new cut flags and label to the parameter block, then sets up the native side
        // before the paper lookup.
        setLabelInfoToRasterParam(labelInfo.labelNameIndex);
        JNIWrapper.init(mJniRasterParam);
        // Fails when no paper in the native list has the selected paperId.
        if(!setPaper(mJniRasterParam.paperId)) {
            Logger.d(TAG, "getPaper error");
            return false;
        }

        getPrinterSpec();

        return true;
    }

    /**
     * Set the message handler and message type for communication events.
     * @param handler the handler that receives the messages.
     * @param msgType the message type.
     */
    public void setMessageHandle(Handler handler, int msgType) {
        MessageHandler.setHandler(handler);
        MessageHandler.setMsgType(msgType);
    }

    /**
     * Setting the paper for the device.
     * @param paperId paper id stored in the device.
     * @return true if setting successful.
     */
    private boolean setPaper(int paperId) {
        for (Paper paper : JNIWrapper.getPaperList()) {
            if (paper.mPaperId == paperId) {
                setPaper(paper);
                return true;
            }
        }
        Logger.d(TAG, "setPaper paper error");
        return false;
    }

    /**
     * Set the information of paper label into the setting of raster printer id.
     * @param labelId paper label in the printer.
     * @return true if setting successful.
     */
    private boolean setLabelInfoToRasterParam(int labelId) {
        if (getUserPrinterInfo().printerModel.labelPrinter()) {
            mJniRasterParam.paperId = getUserPrinterInfo().printerModel.getLabelID(labelId);
            // 0xFF marks a label index that the model does not know. paperId keeps 0xFF and the
            // cut flags are not copied.
            if (mJniRasterParam.paperId == 0xFF) {
                return false;
            }
        } else {
            mJniRasterParam.paperId = getUserPrinterInfo().paperSize.getPaperId();
        }
        mJniRasterParam.isAutoCut = getUserPrinterInfo().isAutoCut;
        mJniRasterParam.isCutAtEnd = getUserPrinterInfo().isCutAtEnd;
        mJniRasterParam.isHalfCut = getUserPrinterInfo().isHalfCut;
        mJniRasterParam.isSpecialTape = getUserPrinterInfo().isSpecialTape;
        mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;

        return true;
    }

    /**
     Set the information of the printer, such as model , the communication setting of printer.
     * @param printerInfo information include model , the communication setting of printer.
     * @return the JNI setting parameter of printing.
     */
    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        setUserPrinterInfo(printerInfo);
        boolean ret = createRasterPrint();
        JNIWrapper.init(mJniRasterParam);
        Logger.d(TAG, "setPrinterInfo start");
        // Label and custom-paper models take the paper from the computed paperId; other models use
        // the paper size id.
        if(getUserPrinterInfo().printerModel.customPaperPrinter() || getUserPrinterInfo().printerModel.labelPrinter()) {
            setPaper(mJniRasterParam.paperId);
        } else {
            setPaper(getUserPrinterInfo().paperSize.getPaperId());
        }

        getPrinterSpec();
        return ret;
    }

    /**
     * Read the installed label information from the printer.
     * @return the information of paper label in the printer.
     */
    public LabelInfo getLabelInfo() {
        LabelInfo ret = new LabelInfo();

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // connect to printer
        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return ret;
        }
        // get printer status
        JNIWrapper.getLabelInfo(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();

        // On failure the index is -1 and both colours are UNSUPPORT. The cut flags and labelType
        // are still filled in.
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            ret.labelNameIndex = -1;
            ret.labelColor = LabelColor.UNSUPPORT;
            ret.labelFontColor = LabelColor.UNSUPPORT;
        } else {
            ret.labelNameIndex = checkLabelID();
            ret.labelColor = getResult().labelColor;
            ret.labelFontColor = getResult().labelFontColor;
        }
        ret.isAutoCut = mJniRasterParam.isAutoCut;
        ret.isEndCut = mJniRasterParam.isCutAtEnd;
        ret.isHalfCut = mJniRasterParam.isHalfCut;
        ret.isSpecialTape = mJniRasterParam.isSpecialTape;
        ret.isCutMark = mJniRasterParam.isCutMark;
        ret.labelType = getResult().labelType;

        return ret;
    }

    /**
     * Get the index of the installed label, or -1 for printers without labels.
     * @return the index of the label in printer.
     */
    private int checkLabelID() {
        if(getUserPrinterInfo().printerModel.labelPrinter()) {
            // Maps the label id reported by the printer back to its index in the model's label
            // list.
            return getUserPrinterInfo().printerModel.getLabelOrder(getResult().labelId);
        } else {
            return -1;
        }
    }

    /**
     * Get the index of the label installed in the printer.
     * @return the label index.
     */
    public int checkLabelInPrinter() {
        return getLabelInfo().labelNameIndex;
    }

    /**
     * Cancel the current communication.
     * @return true
     */
    public boolean cancel() {
        Logging.sendLogWithLevelV3(
                Log.Level.Notice,
                "Printer canceled.",
                ErrorCode.ERROR_CANCEL.getId(),
                Logging.getCurrentFileName(),
                Logging.getCurrentLine());
        getResult().errorCode = ErrorCode.ERROR_CANCEL;
        setCancel(true);
        if (mConnect != null) {
            mConnect.cancel();
        }
        // Cancels both the connection and the native job. The flag is static, so this cancels work
        // started from any instance.
        JNIWrapper.cancelJNI();
        return true;
    }

    /**
     * Whether cancel was requested.
     * @return the cancel flag
     */
    public static boolean isCancel() {
        return mCancel;
    }

    /**
     * Set the cancel flag.
     * @param mCancel the cancel flag
     */
    public static void setCancel(boolean mCancel) {
        Printer.mCancel = mCancel;
    }

    /**
     * Get the specification of printer.
     * Possible setting parameters: {@link PrinterSpec}
     * @return the specification of printer.
     */
    public static PrinterSpec getSpec() {
        return mSpec;
    }

    /**
     * Get the printer status.
     * Possible setting parameters: {@link ErrorCode}
     * @return the status of printer
     */
    public static PrinterStatus getResult() {
        return mResult;
    }

    /**
     * Set printer result.
     * @param setMResult Printer status information.
     * Possible setting parameters: {@link ErrorCode}
     */
    public static void setResult(PrinterStatus setMResult) {
        Printer.mResult = setMResult;
    }

    /**
     * Set printer specification.
     * @param mSpec Printer specification tells printer details.
     * Possible setting parameters: {@link PrinterSpec}
     */
    public static void setSpec(PrinterSpec mSpec) {
        Printer.mSpec = mSpec;
    }

    /**
     * Get the printing information from user.
     * Possible setting parameters: {@link PrinterInfo}
     * @return the information of printing.
     */
    public static PrinterInfo getUserPrinterInfo() {
        return mPrinterInfo;
    }

    /**
     * Set the printing information from user.
     *@param mPrinterInfo the information of printing.
     * Possible setting parameters: {@link PrinterInfo}
     */
    public static void setUserPrinterInfo(PrinterInfo mPrinterInfo) {
        Printer.mPrinterInfo = mPrinterInfo;
    }

    /**
     * Get the version of a firmware file.
     *@param path path of the firmware file (.pdz, .pd3 or .blf).
     * @return the information of printer resauce version.
     */
    public String getFirmFileVer(String path) {
        if(path == null) {
            return "";
        }

        getByteFilePath();
        String workPath = getWorkPath();
        // create work path
        if(!createWorkPath(workPath)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Fail to create directory \"%s\".", workPath),
                    ErrorCode.ERROR_INTERNAL_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            finish();
            return "";
        }

        File file = new File(path);
        if(false == file.exists()) {
            return "";
        }

        // The extension is the last three characters, so "x.pdz" and "xpdz" are treated the same.
        String ext = path.substring(path.length() - 3);
        if(ext.equalsIgnoreCase("pdz") || ext.equalsIgnoreCase("pd3") || ext.equalsIgnoreCase("blf")) {
            String[] filePathList = null;

            if(ext.equalsIgnoreCase("pdz")) {
                ArrayList<String> fileList = unzipFile(path);
                if(fileList == null || fileList.size() == 0) {
                    // An empty or failed unzip returns null here, while a null or missing path
                    // returns "".
                    return null;
                }
                filePathList = fileList.toArray(new String[fileList.size()]);
                // Only the first file extracted from the pdz is read for the version.
                path = filePathList[0];
            }
        } else {
            return null;
        }
        return JNIWrapper.getFirmFileVerJNI(path);
    }

    /**
     * Get the version of a media file.
     * @return the version of the media file.
     */
    public String getMediaFileVer(String filePath) {
        String fileVersion = "";

        if(filePath == null) {
            return fileVersion;
        }

        // setup paper
        if (getUserPrinterInfo() != null) {
            JNIWrapper.init(mJniRasterParam);
            fileVersion = JNIWrapper.getMediaFileVerJNI(filePath);
        }

        return fileVersion;
    }

    /**
     * Get Serial number from printer.
     * @return Serial number of the printer.
     */
    public String getSerialNumber() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        String serNo = JNIWrapper.getSerialNumberJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return serNo;
    }

    /**
     * Get media version from printer.
     * @return Media Version of the printer.
     */
    public String getMediaVersion() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        String mediaVersion = JNIWrapper.getMediaVerJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return mediaVersion;
    }

    /**
     * Get firm version from printer.
     * @return Firm Version of the printer.
     */
    public String getFirmVersion() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        String fVer = JNIWrapper.getFirmVerJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return fVer;
    }

    /**
     * Get device system report from printer.
     * @return System report from printer.
     */
    public String getSystemReport() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        String systemReport = JNIWrapper.getSystemReportJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return systemReport;
    }

    /**
     * Get device battery information.
     * @return Battery Information of the printer.
     */
    public BatteryInfo getBatteryInfo() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        BatteryInfo ret = JNIWrapper.getBatteryInfoJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return ret;
    }

    /**
     * Get device battery weak state.
     * @return Battery weak state.
     */
    public int getBatteryWeak() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        int ret = JNIWrapper.getBatteryWeakJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return ret;
    }

    /**
     * Get device boot mode.
     * @return boot mode of printer.
     */
    public int getBootMode() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        int ret = JNIWrapper.getBootModeJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return ret;
    }

    /**
     * Get device internal model flag.
     * @return Internal model flag of the printer.
     */
    public int getInternalModelFlag() {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        // check printer
        init();

        int ret = JNIWrapper.getInternalModelFlagJNI(new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return ret;
    }

    public PrinterStatus getBluetoothPreference(BluetoothPreference bluetoothPreference) {
        if( getUserPrinterInfo() == null) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "User printer info is null.",
                    ErrorCode.ERROR_INVALID_PARAMETER.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
            return getResult();
        }
        if( (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)
                && (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_170)) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Printer is not support to get bluetooth preference.",
                    ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
            return getResult();
        }

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.getStatus(new ConnectionObserver(mConnect, getUserPrinterInfo()));
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            finish();
            return getResult();
        }

        Bluetooth_21 btInstance = new Bluetooth_21(mConnect, getUserPrinterInfo());
        BluetoothPreference currentBluetoothPreference;
        currentBluetoothPreference  = btInstance.getBluetoothSettingFromPrinter();

        // The caller's preference is filled in only on success; otherwise it is left unchanged.
        if(getResult().errorCode == ErrorCode.ERROR_NONE) {
            bluetoothPreference.enableSsp = currentBluetoothPreference.enableSsp;
            bluetoothPreference.powerMode = currentBluetoothPreference.powerMode;
        }

        finish();
        return getResult();
    }

    /**
     * Convert a Windows FILETIME value (100 ns ticks since 1601) to a date.
     * @param bytes FILETIME value
     * @return the date
     */
    public static Date getDate(byte[] bytes) {
        // BigInteger reads the bytes as big-endian two's complement, so the first byte carries the
        // sign and the highest order.
        BigInteger bigInt = new BigInteger(bytes);
        // longValue keeps only the low 64 bits, so an array longer than 8 bytes loses its leading
        // bytes.
        long time = bigInt.longValue();
        // Shifts the tick count from the 1601 origin to the 1970 origin; an input equal to
        // 116444736000000000 becomes 0 here and yields the 1970 epoch Date.
        time = time - 116444736000000000L;
        // Converts 100 ns ticks to milliseconds for Date, so 10,000 ticks make 1 ms and any
        // remainder below that is dropped.
        time = time/10000;
        return new Date(time);
    }

    /**
     * Update the printer settings with provided updating setting values.
     * @param updatingSettingValues the printer settings item rawVlaue pairs need to be update.
     * @return Status of the communication
     */
    public PrinterStatus updatePrinterSettings(Map<PrinterSettingItem, String> updatingSettingValues) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }

        JNIWrapper.setSettings(updatingSettingValues, new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();
    }
    /**
     * Get the printer settings rawValue.
     * @param settingItemsToGet printer settings to get.
     * @param results the mapping of printer setting items with there raw Values.
     * @return Status of the communication
     */
    public PrinterStatus getPrinterSettings(List<PrinterSettingItem> settingItemsToGet, Map<PrinterSettingItem, String> results) {
        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        if(getResult().errorCode != ErrorCode.ERROR_NONE) {
            return getResult();
        }
        JNIWrapper.getSettings(settingItemsToGet, results,new ConnectionObserver(mConnect, getUserPrinterInfo()));

        finish();
        return getResult();
    }

    /**
     * Search the network devices and drop duplicates with the same address.
     * @return the devices found, one per address.
     */
    private Vector<FoundDevice> getUniqueDevSet() {
        DeviceFinder finderWrapper = new DeviceFinder();
        Vector<FoundDevice> foundDevices;
        if (getUserPrinterInfo() == null) {
            foundDevices = finderWrapper.searchDevices(false);
        } else {
            foundDevices = finderWrapper.searchDevices(getUserPrinterInfo().enabledTethering);
        }
        // Keeps the first device seen for each IP address. This takes quadratic time in the number
        // of answers.
        Vector<FoundDevice> uniqueDevices = new Vector<>();
        for (int i = 0; i < foundDevices.size(); i++) {
            FoundDevice dev = foundDevices.get(i);
            boolean known = false;
            for (int j = 0; j < uniqueDevices.size(); j++) {
                if (uniqueDevices.get(j).getIpAddress().equals(dev.getIpAddress())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                uniqueDevices.add(dev);
            }
        }
        return uniqueDevices;
    }

    /**
     Device Discovery method.
     * @param modelName the Model name of printer define in {@link Model}.
     * @return return NetPrinter array with NetPrinters in the list with matching type
     */
    public NetPrinter[] getNetPrinters(String modelName) {
        List<NetPrinter> netPrinters = new ArrayList<NetPrinter>();

        Vector<FoundDevice> usableDevSet = getUniqueDevSet();

        DeviceFinder finderWrapper = new DeviceFinder();
        for (int i = 0 ; i < usableDevSet.size(); i++) {
            FoundDevice dev = usableDevSet.get(i);
            String ipAddress = dev.getIpAddress();
            String type = finderWrapper.getSnmpValue(ipAddress,
                    "1.3.6.1.2.1.25.3.2.1.3.1");
            // The model matches when the reported type, trimmed, ends with the given name.
            if (type.trim().endsWith(modelName)) {
                NetPrinter netPrinter = new NetPrinter();
                netPrinter.modelName = type;
                netPrinter.ipAddress = ipAddress;
                netPrinter.serNo = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
                netPrinter.nodeName = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
                netPrinter.macAddress = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
                netPrinter.location = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.2.1.1.6.0");

                netPrinters.add(netPrinter);
            }
        }
        return netPrinters.toArray(new NetPrinter[netPrinters.size()]);
    }

    /**
     Device Discovery method.
     * @param modelNames the model names to match against the discovered devices, see {@link Model}.
     * @return return NetPrinter array with NetPrinters in the list with matching type
     */
    public NetPrinter[] getNetPrinters(String[] modelNames) {
        List<NetPrinter> netPrinters = new ArrayList<NetPrinter>();

        // The type of each IP is fetched once. Each name in modelNames is then matched against all
        // of them, so a device matching two names appears twice.
        Map<String, String> allDevSet = new HashMap<String, String>();
        Vector<FoundDevice> usableDevSet = getUniqueDevSet();

        DeviceFinder w = new DeviceFinder();
        for (int i = 0; i < usableDevSet.size(); i++) {
            FoundDevice dev = usableDevSet.get(i);
            String ipAddress = dev.getIpAddress();
            String type = w.getSnmpValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");
            allDevSet.put(ipAddress, type);
        }

        for (String modelName : modelNames) {
            for (Map.Entry<String, String> entry : allDevSet.entrySet()) {
                String type = entry.getValue();
                if (type.trim().endsWith(modelName)) {
                    NetPrinter printer = new NetPrinter();
                    printer.modelName = type;
                    printer.ipAddress = entry.getKey();
                    printer.serNo = w.getSnmpValue(printer.ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
                    printer.nodeName = w.getSnmpValue(printer.ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
                    printer.macAddress = w.getSnmpValue(printer.ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
                    printer.location = w.getSnmpValue(printer.ipAddress, "1.3.6.1.2.1.1.6.0");
                    netPrinters.add(printer);
                }
            }
        }
        return netPrinters.toArray(new NetPrinter[0]);
    }

    /**
     * Query the information of the network printer at the given address.
     * @param ipAddress IP address of the printer to query.
     * @return the printer information; fields after the first empty answer stay unset.
     */
    public NetPrinter getNetPrinterInfo(String ipAddress) {
        DeviceFinder finderWrapper = new DeviceFinder();
        NetPrinter netPrinter = new NetPrinter();
        netPrinter.ipAddress = ipAddress;

        netPrinter.modelName = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");
        // Each empty answer stops the query, so the later fields stay unset.
        if("".equals(netPrinter.modelName)) {
            return netPrinter;
        }
        netPrinter.serNo = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
        if("".equals(netPrinter.serNo)) {
            return netPrinter;
        }
        netPrinter.nodeName = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
        if("".equals(netPrinter.nodeName)) {
            return netPrinter;
        }
        netPrinter.macAddress = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
        if("".equals(netPrinter.macAddress)) {
            return netPrinter;
        }
        netPrinter.location = finderWrapper.getSnmpValue(ipAddress, "1.3.6.1.2.1.1.6.0");

        return netPrinter;
    }

    /**
     * Run the bitmap through the native raster conversion and write the per-pixel result back into it.
     * @param bitmap the bitmap to convert.
     * @return the converted bitmap, or null if the work directory cannot be created.
     */
    public Bitmap saveBitmap(Bitmap bitmap, int saveMode, int saveOption, int saveValue) {
        BitmapData bitmapData = new BitmapData();
        bitmapData.bitmapHeight = bitmap.getHeight();
        bitmapData.bitmapWidth = bitmap.getWidth();
        bitmapData.bitmapFile = bytePath;
        String workPath = getWorkPath();
        if (!createWorkPath(workPath)) {
            return null;
        }
        // The native conversion writes one byte per pixel, row by row, into print.data.
        String printDataPath = workPath + "/print.data";
        JNIWrapper.byteFileWriteRGB(bitmap, bytePath);
        JNIWrapper.saveBitmapJNI(bitmapData, printDataPath, saveMode, saveOption, saveValue);
        byte[] printData = readBinaryDataFromFile(printDataPath);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) is at index y * width + x. For example, on a 10-pixel-wide bitmap,
                // (3, 2) is at 23. Non-zero bytes become white (0xFFFFFF); zero becomes 0.
                if (printData[y * width + x] != 0) {
                    bitmap.setPixel(x, y, 16777215);
                } else {
                    bitmap.setPixel(x, y, 0);
                }
            }
        }
        // Deletes the whole work directory, including print.data and the temp data file.
        tempFileDelete();
        return bitmap;
    }

    /**
     * Request system report.
     * @return System report from printer.
     */
    public Pair<RequestPrinterInfoResult, String> requestSystemReport() {
        return runRequestPrinterInfoOfAnyString((ConnectionObserver connectionObserver) -> {
           return JNIWrapper.requestSystemReportJNI(connectionObserver);
        });
    }

    /**
     * Request MediaVersion.
     * @return MediaVersion from printer.
     */
    public Pair<RequestPrinterInfoResult, String> requestMediaVersion() {
        return runRequestPrinterInfoOfAnyString((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestMediaVersionJNI(connectionObserver);
        });
    }


    /**
     * Request Printer Info Internal model flag.
     * @return Internal model flag of the printer.
     */
    public Pair<RequestPrinterInfoResult, Integer> requestInternalModelFlag() {
        return runRequestPrinterInfoOfAnyInteger((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestInternalModelFlagJNI(connectionObserver);
        });
    }

    /**
     * Request  Printer Info has boot mode or not.
     * @return boot mode of printer.
     */
    public Pair<RequestPrinterInfoResult, Integer> requestIsBootMode() {
        return runRequestPrinterInfoOfAnyInteger((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestIsBootModeJNI(connectionObserver);
        });
    }

    /**
     * Request Ptouch Device Depended Data Header List.
     * @return Ptouch Device Depended Data Header List.
     */
    public Pair<RequestPrinterInfoResult, ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return runRequestPrinterInfo((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestPtouchDeviceDependedDataHeaderListJNI(connectionObserver);
        }, (JSONObject json) -> {
            try {
                String value = json.getString(Printer.RunRequestPrinterInfoDeserializeValueKey);
                HashMap<String, String> dateFormatSetting = new HashMap<>();
                dateFormatSetting.put("modifiedDate", "modifiedDateByTimeT");
                return JNIUtil.JSONArrayDeserialize(PtouchDeviceDependedDataHeader.class, value, dateFormatSetting);
            } catch (JSONException ex) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Fail to parse json.",
                        ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return new ArrayList<>();
            }
        });
    }

    /**
     * Request Device Serial Number.
     * @return Device Serial Number.
     */
    public Pair<RequestPrinterInfoResult, String> requestSerialNumber() {
        return runRequestPrinterInfoOfAnyString((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestSerialNumberJNI(connectionObserver);
        });
    }


    /**
     * Request Device Firm Version.
     * @return Device MainFirm Version.
     */
    public Pair<RequestPrinterInfoResult, String> requestMainFirmVersion() {
        return runRequestPrinterInfoOfAnyString((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.getMainFirmVerJNI(connectionObserver);
        });
    }


    /**
     * request Bluetooth Version.
     * @return device Bluetooth Version
     */
    public Pair<RequestPrinterInfoResult, String> requestBluetoothFirmVersion() {
        return runRequestPrinterInfoOfAnyString((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.getBluetoothFirmVerJNI(connectionObserver);
        });
    }

    /**
     * Request device battery information.
     * @return Device battery information.
     */
    public Pair<RequestPrinterInfoResult, BatteryInfo> requestBatteryInfo() {

        return runRequestPrinterInfo((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestBatteryInfoJNI(connectionObserver);
        }, (JSONObject json) -> {
            try {
                String value = json.getString(Printer.RunRequestPrinterInfoDeserializeValueKey);
                HashMap<String, String> dateFormatSetting = new HashMap<>();
                dateFormatSetting.put("batteryChargeLevel", "chargeLevel");
                dateFormatSetting.put("batteryHealthLevel", "healthLevel");
                dateFormatSetting.put("batteryHealthStatus", "healthStatus");
                return JNIUtil.JSONObjectDeserialize(BatteryInfo.class, value, dateFormatSetting);
            } catch (JSONException ex) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Fail to parse json.",
                        ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return new BatteryInfo();
            }
        });
    }
    /**
     * Request Template Info List from device.
     * @return Template Info List from device.
     */
    public Pair<RequestPrinterInfoResult, ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {

        return runRequestPrinterInfo((ConnectionObserver connectionObserver) -> {
            return JNIWrapper.requestTemplateInfoListJNI(connectionObserver);
        }, (JSONObject json) -> {
            try {
                String value = json.getString(Printer.RunRequestPrinterInfoDeserializeValueKey);
                HashMap<String, String> dateFormatSetting = new HashMap<>();
                ArrayList<template.TemplateHeaderRaw> rawResult = JNIUtil.JSONArrayDeserialize(template.TemplateHeaderRaw.class, value, dateFormatSetting);
                return TemplateConverterKt.toTemplateInfoList(rawResult);
            } catch (JSONException ex) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Fail to parse json.",
                        ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return new ArrayList<>();
            }
        });
    }

    private <T>  Map<T, TransferErrorCode> runTransferFiles(
            Function<ConnectionObserver, String> func,
            ProgressTask.Callback transferObserver,
            Class<T> keyType) {

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        // init() is not checked; a failed connection is passed on to the native call through the
        // observer.
        init();

        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        connectionObserver.addProgressCallback(transferObserver);
        String jsonString = func.apply(connectionObserver);
        finish();

        try {
            // A reply that cannot be parsed yields null, not an empty map.
            return JNIUtil.JSONObjectDeserialize(Map.class, new Class[]{ keyType, TransferErrorCode.class }, jsonString, null);

        } catch (JSONException ex) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Fail to parse json.",
                    ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            return null;
        }
    }

    private <T> Pair<RequestPrinterInfoResult, T> runRequestPrinterInfo(Function<ConnectionObserver, String> func, Function<JSONObject, T> deserializeFunc) {

        getResult().errorCode = ErrorCode.ERROR_NONE;
        setCancel(false);
        init();

        RequestPrinterInfoResult mainResult = RequestPrinterInfoResult.SUCCESS;
        ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
        String jsonString = func.apply(connectionObserver);
        finish();

        try {
            JSONObject json = new JSONObject(jsonString);
            // The reply must hold an integer "result". An unknown id maps to UNKNOWN.
            mainResult = RequestPrinterInfoResult.valueFromID(json.getInt("result"));
            T ret = null;

            // The value is read only for SUCCESS; every other result pairs with null.
            if (mainResult == RequestPrinterInfoResult.SUCCESS) {
                ret = deserializeFunc.apply(json);
            }
            return Pair.create(mainResult, ret);

        } catch (JSONException ex) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    "Fail to parse json.",
                    ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            // Text that cannot be parsed as JSON gives UNKNOWN with a null value.
            return Pair.create(RequestPrinterInfoResult.UNKNOWN, null);
        }
    }

    private Pair<RequestPrinterInfoResult, String> runRequestPrinterInfoOfAnyString(Function<ConnectionObserver, String> func) {
        return runRequestPrinterInfo(func, (JSONObject json) -> {
            try {
                return json.getString(Printer.RunRequestPrinterInfoDeserializeValueKey);
            } catch (JSONException ex) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Fail to parse json.",
                        ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return "";
            }
        });
    }

    private Pair<RequestPrinterInfoResult, Integer> runRequestPrinterInfoOfAnyInteger(Function<ConnectionObserver, String> func) {
        return runRequestPrinterInfo(func, (JSONObject json) -> {
            try {
                return json.getInt(Printer.RunRequestPrinterInfoDeserializeValueKey);
            } catch (JSONException ex) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "Fail to parse json.",
                        ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
                return -1;
            }
        });
    }

    private void pdzCheckAndSendLog(String[] fileList) {
        for(String file : fileList) {
            // Takes the last three characters, so a name shorter than three characters throws.
            String ext = file.substring(file.length() - 3);
            if(ext.equalsIgnoreCase("pdz")) {
                Logging.sendLogWithLevelV3(
                        Log.Level.Error,
                        "PDZ files must be converted to PD3 using FileConverter.convertPDZtoPD3 before input",
                        ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine());
            }
        }
    }

    public ArrayList<String> unzipFile(String path) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            String output;
            ZipInputStream in = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(path)));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Zip検査
                String workPathCanonicalPath = new File(getWorkPath()).getCanonicalPath();
                String newFileCanonicalPath = new File(getWorkPath(), entry.getName()).getCanonicalPath();
                if (!newFileCanonicalPath.startsWith(workPathCanonicalPath)) {
                    // セキュリティアラートを出力
                    throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", newFileCanonicalPath));
                }

                output = getWorkPath() + "/" + entry.getName();
                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(output));
                int socket;

                // Copies one byte at a time. The output stream is buffered, so writes are grouped.
                while ((socket = in.read()) != -1) {
                    out.write(socket);
                }

                in.closeEntry();

                out.close();

                list.add(output);
            }
            in.close();
        } catch (Exception e) {
            Logging.sendLogWithLevelV3(
                    Log.Level.Error,
                    String.format("Fail to unzip file \"%s\".", path),
                    ErrorCode.ERROR_FILE_NOT_SUPPORTED.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }

        return list;
    }

    private String[] transferFileCheck(String filePath) {
        List<String> fileList = null;
        String ext = filePath.substring(filePath.length() - 3);
        if(ext.equalsIgnoreCase("pdz")) {
            fileList = unzipFile(filePath);
        } else if((ext.equalsIgnoreCase("blf") || (ext.equalsIgnoreCase("pd3")))) {
            fileList = new ArrayList<String>();
            fileList.add(filePath);
        }
        if(fileList == null || fileList.size() == 0) {
            return null;
        } else {
            return fileList.toArray(new String[fileList.size()]);
        }
    }
}
