/*
 * The outcomes of the scan commands: Success, or an error naming a cause reported by the scanner
 * or found by the session.
 */
package com.obvovan.sdk.common.socket.scan;

/**
 * How a scan job ended.
 */
public enum ScanState {
    /**
     * The only value that is not an error.
     */
    Success,
    /**
     * Also given for answers that cannot be parsed and for scanner error codes without their own
     * state.
     */
    ErrorScanUnknown,
    ErrorScanInvalidArgument,
    ErrorScanConnectionFailure,
    ErrorScanDeviceNotFound,
    ErrorScanApplicationHostError,
    ErrorScanScannerBusy,
    ErrorScanSecureLock,
    ErrorScanDeviceMemoryFull,
    /**
     * Given when the document check answers "0" and for the scanner error code 0xC2.
     */
    ErrorScanNoPaper,
    ErrorScanDocumentJam,
    ErrorScanMultiFeed,
    ErrorScanCoverOpen,
    ErrorScanADFCoverOpen,
    ErrorScanCardTrayOpen,
    ErrorScanCardTrayClose,
    ErrorScanDuplexSizeTooLarge,
    ErrorScanInvalidADFBusinessCardScanRequest,
    ErrorScanInvalidAutoScanDuplexRequest,
    ErrorScanTopCoverOpenDuringCardSlotScanning,
    ErrorScanTopCoverOpenBeforeCardSlotScanning,
    ErrorScanCardInsertDuringADFScanning,
    ErrorScanNoCardInCardSlot,
    ErrorScanJamInCardSlot,
    ErrorScanWrongSwitch,
    ErrorScanSetInBoth,
    ErrorScanAutoStartMode,
    ErrorScanStopKeyPressed,
    ErrorScanBatteryLow,
    ErrorScanStackFull
}
