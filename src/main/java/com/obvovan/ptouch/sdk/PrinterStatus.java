package com.obvovan.ptouch.sdk;

/**
 * The outcome of the last operation and what the printer reported about itself.
 */
public class PrinterStatus {
    /**
     * cancel and the connection timer only write over ERROR_NONE, so the first error stays.
     */
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
    public byte[] statusBytes = new byte[32];
    /**
     * -1 means not reported.
     */
    public int batteryLevel = -1;
    public int batteryResidualQuantityLevel = -1;
    public int maxOfBatteryResidualQuantityLevel = -1;
    public JNIStatus.BatteryTernary isACConnected;
    public JNIStatus.BatteryTernary isBatteryMounted;
    public LabelInfo.LabelColor labelColor;
    public LabelInfo.LabelColor labelFontColor;
    public int labelId = -1;
    public int labelType = -1;
}
