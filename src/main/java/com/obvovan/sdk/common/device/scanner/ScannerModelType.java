package com.obvovan.sdk.common.device.scanner;

/**
 * Whether the scanner is part of a multi-function device or a document scanner.
 */
public enum ScannerModelType {
    MFCScanner,
    DocumentScanner
}
