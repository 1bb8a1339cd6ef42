package com.obvovan.sdk.common.socket.print;

/**
 * How a print job ended, in more detail than its job state.
 */
public enum PrintState {
    /**
     * Only Success reports a completed job; each other constant names one way the job failed.
     */
    Success,
    ErrorPrint,
    ErrorPrintCancelJob,
    ErrorPrintConnectionFailure,
    ErrorPrintInvalidArgument,
    ErrorPrintNoSupportedParameter,
    ErrorPrintNoResponse,
    ErrorGCPOffline,
    ErrorGCPNotExist,
    ErrorESConnectionFailure,
    ErrorESPaperEmpty,
    ErrorESOverHeat,
    ErrorESNoSdCard,
    ErrorESOutOfMemory,
    ErrorESNoDefine
}
