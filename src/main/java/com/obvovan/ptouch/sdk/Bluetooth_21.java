package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.connection.BaseConnect;

/**
 * Reads and changes the Bluetooth 2.1 settings (secure simple pairing, power mode) of a printer.
 * The printer SDK has no command for them on this platform, so both operations report
 * ERROR_PRINTER_SETTING_NOT_SUPPORTED and the settings read are unknown (-1).
 */
class Bluetooth_21 {
    private final BaseConnect connect;
    private final PrinterInfo printerInfo;

    Bluetooth_21(BaseConnect connect, PrinterInfo printerInfo) {
        this.connect = connect;
        this.printerInfo = printerInfo;
    }

    /**
     * Never asks the printer: it only records the not-supported error and returns both settings as
     * -1.
     */
    BluetoothPreference getBluetoothSettingFromPrinter() {
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
        return new BluetoothPreference();
    }

    /**
     * The preference is ignored; nothing is sent to the printer.
     */
    void updatePrinterBluetoothSetting(BluetoothPreference preference) {
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
    }
}
