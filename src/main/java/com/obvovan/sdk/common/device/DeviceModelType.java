package com.obvovan.sdk.common.device;

/**
 * The model family of a device. Families whose functions vary from model to model are checked
 * on the device itself; the others take their functions from the master spec.
 */
public enum DeviceModelType {
    /** A model the master spec does not know; its functions are read from the device. */
    Generic(true, true),
    /** Document scanners. */
    ADS(false, false),
    /**
     * SuperLow4C checks only its scan functions on the device. ADS checks neither, so it relies
     * wholly on the master spec.
     */
    SuperLow4C(false, true),
    BHS13(true, true),
    BHS15(true, true),
    BHM9(true, true),
    BHL9(true, true),
    BHM11(true, true),
    BHL11(true, true);

    private final boolean checkPrint;
    private final boolean checkScan;

    DeviceModelType(boolean checkPrint, boolean checkScan) {
        this.checkPrint = checkPrint;
        this.checkScan = checkScan;
    }

    public boolean mustCheckDevicePrintFunctionAdditionally() {
        return checkPrint;
    }

    public boolean mustCheckDeviceScanFunctionAdditionally() {
        return checkScan;
    }
}
