package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.obvovan.sdk.lmprinter.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Static facade over the native "createdata" library; the void wrappers copy each returned
 * JNIStatus into the shared Printer.getResult() through setStatus. That library has no build for
 * this host (the JVM), so it is not loaded: setting up a printer (initJNI, getPrinterSpec) is plain
 * Java here, and the other native methods have no implementation.
 */
public class JNIWrapper {
    private static JNIRasterParam rasterParam = new JNIRasterParam();

    public static native JNIStatus getLastStatusJNI();

    private static native int ProgressAddCallBackJNIPrivate(int taskId, ProgressTask.Callback callback);

    public static native int ProgressGetTotalJNI(int taskId);

    public static native int ProgressRegisterTaskJNI(String name);

    public static native int ProgressRemoveTaskJNI(int taskId);

    public static native int ProgressSetTotalJNI(int taskId, int total);

    public static native int ProgressUpdateProgressJNI(int taskId, int progress);

    public static native void addCallbackGlobalLoggingJNI(Consumer<String> consumer);

    public static native JNIStatus addToPTTCommandJNI(byte[] command);

    public static native void cancelJNI();

    public static native String createAutoPowerOffTimeJNI(String value);

    public static native CustomPaperInfoCommandData createCustomPaperInfoCommand(int printerModel, String paperName, int paperKind, int unit, float tapeWidth, float tapeLength, float rightMargin, float leftMargin, float topMargin, float bottomMargin, float labelPitch, float markPosition, float markHeight, int option);

    public static native String createPrintSpeedJNI(String value);

    public static native int getBatteryWeakJNI(ConnectionObserver connectionObserver);

    public static native String getBluetoothFirmVerJNI(ConnectionObserver connectionObserver);

    public static native BatteryInfo getBatteryInfoJNI(ConnectionObserver connectionObserver);

    public static native String getDeviceStatusJNI(ConnectionObserver connectionObserver);

    public static native String getFirmFileVerJNI(String filePath);

    public static native String getFirmVerJNI(ConnectionObserver connectionObserver);

    public static native int getInternalModelFlagJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus getLabelInfoJNI(ConnectionObserver connectionObserver);

    public static native Paper getLabelParamJNI();

    public static native String getMainFirmVerJNI(ConnectionObserver connectionObserver);

    public static native int getModelFromStatusJNI(byte[] status);

    public static native int getPageCounterJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus getPrinterSettingJNI(int[] ids, String[] values, ConnectionObserver connectionObserver);

    /** The spec of the model set up last; the head pin counts are not known without the library. */
    public static PrinterSpec getPrinterSpec() {
        PrinterSpec spec = new PrinterSpec();
        spec.mModelId = rasterParam.modelId;
        return spec;
    }

    public static native String getSerialNumberJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus getStatusJNI(ConnectionObserver connectionObserver);

    public static native String getStatusV4JNI(ConnectionObserver connectionObserver);

    public static native TemplateInfo[] getTemplateListJNI(ConnectionObserver connectionObserver);

    public static native String getTimestampJNI();

    public static void initJNI(JNIRasterParam rasterParam) {
        JNIWrapper.rasterParam = rasterParam;
    }

    public static native JNIStatus initPTTCommandJNI(int templateKey);

    public static native JNIStatus printBitmapJNI(BitmapData bitmapData, ConnectionObserver connectionObserver);

    public static native JNIStatus printBitmapsJNI(BitmapData bitmapData, ConnectionObserver connectionObserver, int index, int count);

    public static native JNIStatus printPTTCommandJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus replaceTextIndexJNI(byte[] text, int index);

    public static native JNIStatus replaceTextJNI(byte[] text);

    public static native JNIStatus replaceTextNameJNI(byte[] text, byte[] objectName);

    public static native String requestInternalModelFlagJNI(ConnectionObserver connectionObserver);

    public static native String requestIsBootModeJNI(ConnectionObserver connectionObserver);

    public static native boolean saveBitmapJNI(BitmapData bitmapData, String filePath, int width, int height, int format);

    public static native JNIStatus sendDatabaseDataJNI(String databasePath, String option, ConnectionObserver connectionObserver);

    public static native void sendLogToGlobalLoggingV3JNI(int level, String message, int errorCode, String fileName, int line);

    public static native void sendLogToGlobalLoggingV4JNI(int level, String message, int errorCode, String fileName, int line);

    public static native JNIStatus sendPrnJNI(String filePath, ConnectionObserver connectionObserver);

    public static native void setNewGlobalLoggingJNI(String name, Function<Integer, Integer> function);

    public static native JNIStatus setPrinterSettingJNI(int[] ids, String[] values, ConnectionObserver connectionObserver);

    public static native void setTemplatePrintOptionJNI(JNITemplatePrintOption templatePrintOption);

    public static native String transferDatabaseFilesJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native JNIStatus transferTemplateJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native JNIStatus updateFirmJNI(String filePath, ConnectionObserver connectionObserver);

    public static native JNIStatus updateFirmsJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native JNIStatus waitForPingResponseJNI(ConnectionObserver connectionObserver);

    public static native byte[] PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationReceiverHeaderCommandJNI();

    public static native byte[] PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationSenderHeaderCommandJNI(byte value);

    public static native String FileAnalyzerAnalyzePD3JNI(String filePath);

    public static native String makeIdentificationCodeJNI(String text, int mode);

    public static native String getMediaFileVerJNI(String filePath);

    public static native String getMediaVerJNI(ConnectionObserver connectionObserver);

    public static native String getPrintSpecStaticSpecV4JNI(int model);

    public static native String getSystemReportJNI(ConnectionObserver connectionObserver);

    public static native String removeTemplateJNI(int[] keys, ConnectionObserver connectionObserver);

    public static native String requestBatteryInfoJNI(ConnectionObserver connectionObserver);

    public static native String requestMediaVersionJNI(ConnectionObserver connectionObserver);

    public static native String requestSerialNumberJNI(ConnectionObserver connectionObserver);

    public static native String requestSystemReportJNI(ConnectionObserver connectionObserver);

    public static native String transferBinaryFilesJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native int getBootModeJNI(ConnectionObserver connectionObserver);

    public static native Paper[] getPaperList();

    public static native String requestPrinterConfigJNI(String config, ConnectionObserver connectionObserver);

    public static native String requestPtouchDeviceDependedDataHeaderListJNI(ConnectionObserver connectionObserver);

    public static native String requestTemplateInfoListJNI(ConnectionObserver connectionObserver);

    public static native String transferBinaryDataJNI(ByteBuffer[] data, ConnectionObserver connectionObserver);

    public static native String transferFirmwareFilesJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native String transferPrinterConfigurationFilesJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native String transferTemplateFilesJNI(String[] filePaths, ConnectionObserver connectionObserver);

    public static native String updatePrinterConfigJNI(String config, ConnectionObserver connectionObserver);

    public static native boolean writeByteInFile(int[] pixels, int length, String filePath, boolean append);

    public static int ProgressAddCallBackJNI(int taskId, ProgressTask.Callback callback) {
        // Wraps the caller's callback in a fresh one, so native code holds only this wrapper and
        // every progress event goes through to the caller unchanged.
        return ProgressAddCallBackJNIPrivate(taskId, new ProgressTask.Callback() {
            @Override
            public void onProgress(String message, int progress) {
                callback.onProgress(message, progress);
            }
        });
    }

    public static void initPTTCommand(int templateKey) {
        setStatus(initPTTCommandJNI(templateKey));
    }

    public static void addToPTTCommand(byte[] command) {
        setStatus(addToPTTCommandJNI(command));
    }

    public static void printPTTCommand(ConnectionObserver connectionObserver) {
        setStatus(printPTTCommandJNI(connectionObserver));
    }

    public static void replaceText(byte[] text) {
        setStatus(replaceTextJNI(text));
    }

    public static void replaceTextIndex(byte[] text, int index) {
        setStatus(replaceTextIndexJNI(text, index));
    }

    public static void replaceTextName(byte[] text, byte[] objectName) {
        setStatus(replaceTextNameJNI(text, objectName));
    }

    public static void getStatus(ConnectionObserver connectionObserver) {
        setStatus(getStatusJNI(connectionObserver));
    }

    public static void waitForPingResponse(ConnectionObserver connectionObserver) {
        setStatus(waitForPingResponseJNI(connectionObserver));
    }

    public static void print(Bitmap bitmap, BitmapData bitmapData, ConnectionObserver connectionObserver) {
        byteFileWriteRGB(bitmap, bitmapData.bitmapFile);
        printOneBitmap(bitmapData, connectionObserver);
    }

    public static void printOneBitmap(BitmapData bitmapData, ConnectionObserver connectionObserver) {
        setStatus(printBitmapJNI(bitmapData, connectionObserver));
    }

    public static boolean byteFileWriteRGB(Bitmap bitmap, BitmapData bitmapData) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int pixelCount = width * height;
        try {
            // Allocates width*height ints and stores the array on bitmapData before reading
            // pixels, so even if getPixels throws, pixels already holds the new, unfilled array.
            bitmap.getPixels(bitmapData.pixels = new int[pixelCount], 0, width, 0, 0, width, height);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    // Writes the bitmap to the file in bands of rows; larger bitmaps use fewer, taller bands.
    public static boolean byteFileWriteRGB(Bitmap bitmap, String filePath) {
        int divisor;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Estimated size in megabytes at 16 bits per pixel, e.g. 4000x3000: 12,000,000*16/1048576
        // = 183, /8 = 22, which selects 400 bands; width*height*16 is int arithmetic and can
        // overflow on very large bitmaps.
        int sizeInMegabytes = (((width * height) * 16) / 1048576) / 8;
        // Above 10 MB the bitmap is cut into more bands, so each band holds fewer rows and the
        // reused pixel buffer stays small.
        if (10 < sizeInMegabytes && sizeInMegabytes <= 30) {
            divisor = 400;
        } else if (sizeInMegabytes > 30) {
            divisor = 4000;
        } else {
            divisor = 40;
        }
        // Example: height 3000 with divisor 400 gives 7 rows per band, 428 full bands and 4
        // leftover rows.
        int rowsPerChunk = height / divisor;
        // A bitmap shorter than the divisor would give 0 rows per band and then divide by zero
        // below; one row per band avoids that.
        if (rowsPerChunk == 0) {
            rowsPerChunk = 1;
        }
        int[] pixels = new int[(width * rowsPerChunk)];
        try {
            int chunkCount = height / rowsPerChunk;
            int remainingRows = height % rowsPerChunk;
            int chunk = 0;
            // The first write starts the file over and every later write appends, so the output
            // holds only this bitmap.
            boolean append = false;
            while (chunk < chunkCount) {
                bitmap.getPixels(pixels, 0, width, 0, chunk * rowsPerChunk, width, rowsPerChunk);
                writeByteInFile(pixels, pixels.length, filePath, append);
                chunk++;
                append = true;
            }
            if (remainingRows > 0) {
                bitmap.getPixels(pixels, 0, width, 0, chunk * rowsPerChunk, width, remainingRows);
                // Only the first width*remainingRows entries are passed, since the rest of the
                // reused buffer still holds the previous band.
                writeByteInFile(pixels, width * remainingRows, filePath, append);
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static void print(Bitmap bitmap, BitmapData bitmapData, ConnectionObserver connectionObserver, int index, int count) {
        byteFileWriteRGB(bitmap, bitmapData.bitmapFile);
        setStatus(printBitmapsJNI(bitmapData, connectionObserver, index, count));
    }

    public static void init(JNIRasterParam rasterParam) {
        initJNI(rasterParam);
    }

    /**
     * Copies the status bytes into the shared result; the source length must not exceed the
     * result's statusBytes array, or arraycopy throws.
     */
    private static void setStatus(JNIStatus status) {
        System.arraycopy(status.mStatusBytes, 0, Printer.getResult().statusBytes, 0, status.mStatusBytes.length);
        // An error code already set is kept, so the first error in a sequence of calls survives
        // later successful calls.
        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(status.mErrorCode);
        }
        Printer.getResult().batteryLevel = status.mLegacyBatteryLevel;
        Printer.getResult().batteryResidualQuantityLevel = status.mBatteryResidualQuantityLevel;
        Printer.getResult().maxOfBatteryResidualQuantityLevel = status.mMaxOfBatteryResidualQuantityLevel;
        Printer.getResult().isACConnected = status.mIsACConnected;
        Printer.getResult().isBatteryMounted = status.mIsBatteryMounted;
        Printer.getResult().labelColor = LabelInfo.LabelColor.valueFromID(status.mLabelColor);
        Printer.getResult().labelFontColor = LabelInfo.LabelColor.valueFromID(status.mLabelFontColor);
        Printer.getResult().labelId = status.mLabelId;
        Printer.getResult().labelType = status.mLabelType;
    }

    public static void getLabelInfo(ConnectionObserver connectionObserver) {
        setStatus(getLabelInfoJNI(connectionObserver));
    }

    public static int getIDFromPrinterInfoModel(PrinterInfo.Model model) {
        return model.getId();
    }

    /**
     * Reads the listed settings in one native call; values is filled by native code at the same
     * positions as ids.
     */
    public static void getSettings(List<PrinterInfo.PrinterSettingItem> list, Map<PrinterInfo.PrinterSettingItem, String> map, ConnectionObserver connectionObserver) {
        int size = list.size();
        int[] ids = new int[size];
        String[] values = new String[size];
        Iterator<PrinterInfo.PrinterSettingItem> it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            ids[i] = it.next().getId();
            i++;
        }
        setStatus(getPrinterSettingJNI(ids, values, connectionObserver));
        // On error the map is left untouched, so callers never see partly filled values.
        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for (int index = 0; index < size; index++) {
                PrinterInfo.PrinterSettingItem printerSettingItem = null;
                // Searches the list again for each id to get back the item object; with duplicate
                // ids the first match is always the key.
                Iterator<PrinterInfo.PrinterSettingItem> itemIterator = list.iterator();
                while (true) {
                    if (!itemIterator.hasNext()) {
                        break;
                    }
                    PrinterInfo.PrinterSettingItem next = itemIterator.next();
                    if (next.getId() == ids[index]) {
                        printerSettingItem = next;
                        break;
                    }
                }
                if (printerSettingItem != null) {
                    map.put(printerSettingItem, values[index]);
                }
            }
        }
    }

    public static void setSettings(Map<PrinterInfo.PrinterSettingItem, String> map, ConnectionObserver connectionObserver) {
        int size = map.size();
        int[] ids = new int[size];
        String[] values = new String[size];
        int i = 0;
        for (PrinterInfo.PrinterSettingItem next : map.keySet()) {
            ids[i] = next.getId();
            values[i] = map.get(next);
            i++;
        }
        setStatus(setPrinterSettingJNI(ids, values, connectionObserver));
    }

    /**
     * The caller's list is always cleared first, so on error it comes back empty.
     */
    public static List<TemplateInfo> getTemplateList(List<TemplateInfo> list, ConnectionObserver connectionObserver) {
        list.clear();
        TemplateInfo[] templateListJNI = getTemplateListJNI(connectionObserver);
        // getTemplateListJNI gives no status of its own, so it is fetched separately from the
        // native side.
        setStatus(getLastStatusJNI());
        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for (TemplateInfo templateInfo : templateListJNI) {
                // A null entry is treated as the end of the returned data; entries after it are
                // skipped.
                if (templateInfo == null) {
                    break;
                }
                list.add(templateInfo);
            }
        }
        return list;
    }

    /**
     * Despite the name, this reads settings like getSettings, but builds keys with valueFromID
     * instead of searching the list.
     */
    public static void removeTemplate(List<PrinterInfo.PrinterSettingItem> list, Map<PrinterInfo.PrinterSettingItem, String> map, ConnectionObserver connectionObserver) {
        int size = list.size();
        int[] ids = new int[size];
        String[] values = new String[size];
        Iterator<PrinterInfo.PrinterSettingItem> it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            ids[i] = it.next().getId();
            i++;
        }
        setStatus(getPrinterSettingJNI(ids, values, connectionObserver));
        if (Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for (int index = 0; index < size; index++) {
                map.put(PrinterInfo.PrinterSettingItem.valueFromID(ids[index]), values[index]);
            }
        }
    }

    public static Map<Integer, RemoveTemplate.ErrorCode> removeTemplate(List<Integer> list, ConnectionObserver connectionObserver) {
        int size = list.size();
        int[] keys = new int[size];
        Iterator<Integer> it = list.iterator();
        for (int i = 0; i < size; i++) {
            keys[i] = it.next().intValue();
        }
        String removeTemplateJNI = removeTemplateJNI(keys, connectionObserver);
        setStatus(getLastStatusJNI());
        try {
            // The native result is JSON mapping template keys to error codes; a parse failure is
            // logged and an empty map returned.
            return JNIUtil.JSONObjectDeserialize(Map.class, new Class[]{Integer.class, RemoveTemplate.ErrorCode.class}, removeTemplateJNI, null);
        } catch (JSONException e) {
            Logging.sendLogWithLevelV3(Log.Level.Error, "Fail to parse json.", PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new HashMap<>();
        }
    }

    public static void sendDatabaseData(String databasePath, String option, ConnectionObserver connectionObserver) {
        JNIStatus sendDatabaseDataJNI = sendDatabaseDataJNI(databasePath, option, connectionObserver);
        // Assigns the error code directly so a stale error from an earlier call cannot hide this
        // call's result; setStatus then keeps it.
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(sendDatabaseDataJNI.mErrorCode);
        setStatus(sendDatabaseDataJNI);
    }

    public static void sendPrn(ConnectionObserver connectionObserver, String filePath) {
        setStatus(sendPrnJNI(filePath, connectionObserver));
    }

    public static void updateFirm(String filePath, ConnectionObserver connectionObserver) {
        JNIStatus updateFirmJNI = updateFirmJNI(filePath, connectionObserver);
        // Same direct assignment as sendDatabaseData, so this update's own outcome is always
        // reported.
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(updateFirmJNI.mErrorCode);
        setStatus(updateFirmJNI);
    }

    public static void updateFirms(String[] filePaths, ConnectionObserver connectionObserver) {
        JNIStatus updateFirmsJNI = updateFirmsJNI(filePaths, connectionObserver);
        // Same direct assignment, covering all files of the multi-file update.
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(updateFirmsJNI.mErrorCode);
        setStatus(updateFirmsJNI);
    }

    public static void setTemplatePrintOption(JNITemplatePrintOption templatePrintOption) {
        setTemplatePrintOptionJNI(templatePrintOption);
    }

    public static void templateFile(String[] filePaths, ConnectionObserver connectionObserver) {
        setStatus(transferTemplateJNI(filePaths, connectionObserver));
    }
}
