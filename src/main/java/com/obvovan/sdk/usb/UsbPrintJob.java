/*
 * Makes an EsPrintJob print over USB: bind accepts only a UsbConnector that the base job also
 * binds, then switches the printer's info to the USB port and hands the printer the system USB
 * manager; cancel stops the printer before the base job's own cancel.
 */
package com.obvovan.sdk.usb;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.esprint.EsPrintJob;
import com.obvovan.sdk.esprint.PJPrintParameters;

import java.io.File;
import java.util.List;

/**
 * Prints on a PJ-series printer attached over USB. It renders the pages like the Bluetooth and
 * network job and sends them through the printer SDK's USB port.
 */
public class UsbPrintJob extends EsPrintJob {

    public UsbPrintJob(PJPrintParameters parameters, Context context, List<File> files, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, files, callback);
    }

    @Override
    public boolean bind(IConnector connector) {
        // Because || stops at the first true test, a non-USB connector is refused before
        // super.bind is ever called.
        if (!(connector instanceof UsbConnector) || !super.bind(connector)) {
            return false;
        }
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.port = PrinterInfo.Port.USB;
        printerInfo.ipAddress = "usb";
        printerInfo.macAddress = "";
        // The edited info takes effect for the printer only once it is written back here.
        printer.setPrinterInfo(printerInfo);
        printer.getUsbDevice((UsbManager) context.getSystemService(Context.USB_SERVICE));
        return true;
    }

    @Override
    public void cancel() {
        if (printer != null) {
            printer.cancel();
        }
        super.cancel();
    }
}
