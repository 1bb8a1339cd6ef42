/*
 * Implements PrinterService on top of one wrapped Printer. Each print call first checks its
 * inputs, then copies the PrintSettings into the printer's PrinterInfo. It then runs the actual
 * print and turns the resulting PrinterStatus error code into a PrintError. The port setters edit
 * the same PrinterInfo, so a connection is configured before communication or printing. Multi-file
 * methods stop at the first failure.
 */
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.util.List;
import java.util.concurrent.Callable;

public class V3PrinterService implements PrinterService {
    /**
     * Every settings and port change reads this printer's PrinterInfo, edits it and writes it
     * back, so changes build up across calls.
     */
    private Printer printer;

    V3PrinterService(Printer printer) {
        this.printer = printer;
    }

    @Override
    public PrintError printImage(final Bitmap bitmap, PrintSettings settings) {
        // A null bitmap is reported with the same code that is used for bad file paths.
        if (bitmap == null) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        // The print is wrapped in a Callable so it runs only after the settings were applied
        // successfully.
        return setPrintSettingsAndCallPrintImage(settings, new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printImage(bitmap);
            }
        });
    }

    @Override
    public PrintError printImage(final String imageFilePath, PrintSettings settings) {
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return setPrintSettingsAndCallPrintImage(settings, new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printFile(imageFilePath);
            }
        });
    }

    @Override
    public PrintError printImage(final List<String> fileNames, PrintSettings settings) {
        if (fileNames == null || fileNames.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return setPrintSettingsAndCallPrintImage(settings, new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printFileList(fileNames);
            }
        });
    }

    /**
     * Steps run in order: a settings null check, then applying the settings, then the print. A
     * thrown exception is logged and leaves the result null, so it is reported as UnknownError,
     * the same as a null status.
     */
    private PrintError setPrintSettingsAndCallPrintImage(PrintSettings settings, Callable<com.obvovan.ptouch.sdk.PrinterStatus> callable) {

        if (settings == null) {
            return new PrintError(PrintError.ErrorCode.PrintSettingsError);
        }

        if (!setPrintSettings(settings)) {
            // No PrinterStatus exists yet at this point, so the error is built from the printer's
            // static last result.
            return createPrintError(Printer.getResult());
        }

        com.obvovan.ptouch.sdk.PrinterStatus result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return new PrintError(PrintError.ErrorCode.UnknownError);
        }

        return createPrintError(result);
    }

    @Override
    public PrintError printPDF(String pdfFilePath, PrintSettings settings) {
        // The PDF's page count is turned into 1-based page numbers, so 3 pages give {1, 2, 3}. A
        // count of 0 gives an empty array, which the overload rejects with PDFPageError.
        int pages = this.printer.getPDFFilePages(pdfFilePath);
        int[] pageInt = new int[pages];
        // page numbers are 1-based
        for (int i = 0; i < pages; i++) {
            pageInt[i] = i + 1;
        }
        return this.printPDF(pdfFilePath, pageInt, settings);
    }

    /**
     * @param pdfFilePath PDFファイルパス
     * @param pages ページリスト
     * @param settings 印刷設定
     * @return エラー
     */
    @Override
    public PrintError printPDF(String pdfFilePath, int[] pages, PrintSettings settings) {
        if (pdfFilePath == null || pdfFilePath.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }
        if (pages == null || pages.length == 0) {
            return new PrintError(PrintError.ErrorCode.PDFPageError);
        }
        if (settings == null) {
            return new PrintError(PrintError.ErrorCode.PrintSettingsError);
        }

        if (!setPrintSettings(settings)) {
            return createPrintError(Printer.getResult());
        }

        PrinterInfo printerInfo = this.printer.getPrinterInfo();
        // The requested copies are read out, and the printer's own count is set to 1. Copies are
        // produced by repeating the page loop instead. For example, pages {2, 5} with 3 copies
        // make 6 printPdfPage calls, with totalPages running 0 to 5 and a total of 6.
        int copies = printerInfo.numberOfCopies;
        printerInfo.numberOfCopies = 1;
        this.printer.setPrinterInfo(printerInfo);
        com.obvovan.ptouch.sdk.PrinterStatus status = null;
        int totalPages = 0;
        copyLoop:
        for (int i = 0; i < copies; i++) {
            for (int page : pages) {
                // totalPages is the running index across all copies, and pages.length * copies is
                // the overall job size.
                status = this.printer.printPdfPage(pdfFilePath, page, totalPages, pages.length * copies);
                if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    // This break leaves both loops, so no later copy starts and this status is
                    // returned.
                    break copyLoop;
                }
                // The counter goes up only after a page prints without error.
                totalPages++;
            }
        }

        return createPrintError(status);
    }

    @Override
    public PrintError printPDF(List<String> fileNames, PrintSettings settings) {
        if (fileNames == null || fileNames.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        PrintError error = null;
        // Each file goes through the single-file overload, which reads the page count and applies
        // the settings again for each file. The last error is returned, and it is NoError only if
        // every file succeeded.
        for (String filename: fileNames) {
            error = printPDF(filename, settings);

            if (error.getCode() != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return error;
    }

    @Override
    public PrintError sendPRNFile(final String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }
        // The file goes straight to the printer, and no PrintSettings are applied.
        com.obvovan.ptouch.sdk.PrinterStatus result = this.printer.sendBinaryFile(filePath);
        return createPrintError(result);
    }

    @Override
    public PrintError sendPRNFile(List<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        PrintError error = null;
        for (String filename: fileNames) {
            // Stops at the first file that fails and returns that file's error.
            error = sendPRNFile(filename);

            if (error.getCode() != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return error;
    }

    @Override
    public PrintError sendRawData(final byte[] data) {
        if (data == null || data.length == 0) {
            // Empty or null data also reports FilepathURLError.
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }
        com.obvovan.ptouch.sdk.PrinterStatus result = this.printer.sendBinary(data);
        return createPrintError(result);
    }

    @Override
    public GetStatusResult getStatus() {
        // One status read gives both the mapped error code and the PrinterStatus wrapper, so they
        // always agree.
        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = this.printer.getPrinterStatus();
        GetStatusError.ErrorCode errCode = TransferPrinterStatus.parseGetStatusErrorCode(printerStatus.errorCode);
        GetStatusError error = new GetStatusError(errCode);
        PrinterStatus status = new PrinterStatus(printerStatus);
        return new GetStatusResult(error, status);
    }

    @Override
    public boolean startCommunication() {
        return printer.startCommunication();
    }

    @Override
    public boolean endCommunication() {
        return printer.endCommunication();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Communication is ended when the object is collected, after the superclass finalizer has
        // run.
        endCommunication();
    }

    @Override
    public void cancel() {
        this.printer.cancel();
    }

    void setUsbManager(UsbManager usbManager) {
        // USB needs no address, and the USB port has no case in the switch, so the empty string is
        // never stored. The device is then looked up through the UsbManager.
        setPortInformation(PrinterInfo.Port.USB, "");
        printer.getUsbDevice(usbManager);
    }

    void setIpAddress(String ipAddress) {
        setPortInformation(PrinterInfo.Port.NET, ipAddress);
    }

    void setBluetoothAdapter(BluetoothAdapter adapter, String address) {
        setPortInformation(PrinterInfo.Port.BLUETOOTH, address);
        printer.setBluetooth(adapter);
    }

    void setBluetoothAdapter(BluetoothAdapter adapter,
                             Context context,
                             long scanDuration,
                             String localName) {
        setPortInformation(PrinterInfo.Port.BLE, localName);
        printer.setBluetoothLowEnergy(context, adapter, scanDuration);
    }

    /**
     * Depending on the port, mac carries an IP address, a Bluetooth MAC address or a BLE local
     * name. Other ports only change the port field.
     */
    private void setPortInformation(PrinterInfo.Port port, String mac) {
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.port = port;
        switch (port) {
            case NET: {
                printerInfo.ipAddress = mac;
                break;
            }
            case BLUETOOTH: {
                printerInfo.macAddress = mac;
                break;
            }
            case BLE: {
                printerInfo.setLocalName(mac);
                break;
            }
            default:
                break;
        }
        printer.setPrinterInfo(printerInfo);
    }

    /**
     * The settings are translated onto the current PrinterInfo. The result is whether
     * setPrinterInfo accepted them, and when it is false, callers read Printer.getResult().
     */
    private boolean setPrintSettings(PrintSettings printSettings) {
        GeneralPrintSettings generalSettings = new GeneralPrintSettings(printSettings);
        PrinterInfo printerInfo = printer.getPrinterInfo();
        TransferPrintSettings.transferSettings(generalSettings, printerInfo);
        return printer.setPrinterInfo(printerInfo);
    }

    private PrintError createPrintError(com.obvovan.ptouch.sdk.PrinterStatus printerStatus) {
        // The low-level error code is translated to this SDK's PrintError codes by
        // TransferPrinterStatus.
        PrintError.ErrorCode errCode = TransferPrinterStatus.parsePrintErrorCode(printerStatus.errorCode);
        return new PrintError(errCode);
    }
}
