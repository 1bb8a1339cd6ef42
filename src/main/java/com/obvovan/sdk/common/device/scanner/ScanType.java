package com.obvovan.sdk.common.device.scanner;

/**
 * Ways a document can be fed to the scanner.
 */
public enum ScanType {
    FlatbedScan,
    ADFSimplexScan,
    ADFDuplexScan
}
