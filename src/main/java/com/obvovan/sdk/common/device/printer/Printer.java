package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.DeviceModelType;

import java.io.Serializable;

/**
 * The print function of a device.
 */
public class Printer implements Serializable {
    private static final long serialVersionUID = 1L;

    public DeviceModelType deviceModel;
    /**
     * PrintMargin treats UNKNOWN like a laser engine, so a normal print gets 0.17 margins until
     * the type is set.
     */
    public PrinterModelType modelType = PrinterModelType.UNKNOWN;
    public PrinterPDL printerPDL;
    /**
     * Capabilities start empty but never null.
     */
    public PrintCapabilities capabilities = new PrintCapabilities();
    /** B4 support reported by the device: 0 none, 1 B4, 2 JIS B4. */
    public int brjpcMIBB4Flag;
}
