package com.obvovan.ptouch.sdk;

/**
 * The template printing options handed to the native code.
 */
public class JNITemplatePrintOption {
    public boolean useCopyCommandInTemplatePrint;
    public boolean waitCompletionOfSendingDataAndFile;

    /**
     * Copies the two values now; later changes to printerInfo are not seen. A null printerInfo
     * throws.
     */
    public JNITemplatePrintOption(PrinterInfo printerInfo) {
        this.useCopyCommandInTemplatePrint = printerInfo.useCopyCommandInTemplatePrint;
        this.waitCompletionOfSendingDataAndFile = printerInfo.waitCompletionOfSendingDataAndFile;
    }
}
