/*
 * Holds the settings of one copy job for analytics: scan size and duplex, print size, duplex,
 * colour and count, and tray choices, on top of the edit and rotate values it inherits from
 * GAEditInfo. The fields are package-private and have no getters here, so only code in this
 * package can read them.
 */
package com.obvovan.mfc.brprint.v2.googleanalytics;

public class GACopyInfo extends GAEditInfo implements GATrackedInterface {
    GALabel printColor;
    String scanDuplex;
    String scanSize;
    long printCount;
    String printSize;
    String printDuplex;
    /**
     * The three tray strings start empty, and their setters refuse null, so they are never null.
     * The other fields start as null or zero and take whatever is passed.
     */
    String inputTray = "";
    String outputTray = "";
    String useStdTray = "";

    public void setPrintSize(String printSize) {
        this.printSize = printSize;
    }

    public void setPrintDuplex(String printDuplex) {
        this.printDuplex = printDuplex;
    }

    public void setPrintColor(GALabel printColor) {
        this.printColor = printColor;
    }

    public void setPrintCount(long printCount) {
        this.printCount = printCount;
    }

    public void setScanSize(String scanSize) {
        this.scanSize = scanSize;
    }

    public void setScanDuplex(String scanDuplex) {
        this.scanDuplex = scanDuplex;
    }

    public void setInputTray(String inputTray) {
        if (inputTray == null) {
            // Throws with the parameter name as the message rather than storing null, so the field
            // keeps its earlier non-null value.
            throw new NullPointerException("inputTray");
        }
        this.inputTray = inputTray;
    }

    public void setOutputTray(String outputTray) {
        if (outputTray == null) {
            throw new NullPointerException("outputTray");
        }
        this.outputTray = outputTray;
    }

    public void setUseStdTray(String useStdTray) {
        if (useStdTray == null) {
            throw new NullPointerException("useStdTray");
        }
        this.useStdTray = useStdTray;
    }
}
