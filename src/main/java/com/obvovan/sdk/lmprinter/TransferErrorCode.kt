package com.obvovan.sdk.lmprinter

/**
 * Error code for printer installer transfer.
 */
enum class TransferErrorCode(val id: Int) {
    /** No error. */
    NoError(10100),

    /** Transfer fail by this function is not supported. */
    UnsupportedFunction(10101),

    /** Transfer fail by this function cannot be executed with the current connection interface to the printer. */
    UnsupportedFunctionByCurrentConnectionInterface(10102),

    /** Contents/File not found. */
    FileNotFound(10103),

    /** Transfer fail by contents that are not supported by the target printer or the input file. */
    UnsupportedFile(10104),

    /** Transfer fail by contents/File that cannot be installed to the target printer. */
    FileNotForSelectedPrinter(10105),

    /** Transfer fail by the printer status. */
    PrinterStatusError(10106),

    /** Function fail to connect to printer. */
    ConnectionFailed(10107),

    /** Function aborted. */
    Aborted(10108),

    /** Missing credential. */
    MissingCredential(10109),

    /** Invalid credential. */
    InvalidCredential(10110),

    /** Expired credential. */
    ExpiredCredential(10111),

    /** Mismatched credential type. */
    MismatchedCredentialFormat(10112),

    /** Other error (undetermined cause). */
    UnknownError(10199)
}
