package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

/**
 * Public class containing domain-specific error codes and utilities for template removal
 */
public class RemoveTemplate private constructor() {
    companion object {
        /**
         * Summary codes run from 21000 and per-template codes from 21100, so ids from the two
         * enums never overlap.
         */
        const val SummaryErrorCodeBaseID = 21000
        const val ErrorCodeBaseID = 21100
    }

    /**
     * Result structure for template removal operation
     * @property errorCodeDetails Map of template keys to their specific error codes
     * @property errorCode Summary error code for the overall operation
     * @property allLogs List of all logs generated during the operation
     */
    public data class Result (
        val errorCodeDetails: Map<Int, ErrorCode>,
        val errorCode: SummaryErrorCode,
        val allLogs: List<Log>
    ) {
        /**
         * Gives every field a default: an empty map, AllSuccess and no logs.
         */
        private constructor() : this(LinkedHashMap(), SummaryErrorCode.AllSuccess, emptyList())
    }

    /**
     * Summary error codes representing the overall result of the template removal operation
     */
    public enum class SummaryErrorCode(val id: Int) {
        /**
         * All templates were successfully removed
         */
        AllSuccess(SummaryErrorCodeBaseID + 0),
        /**
         * Some templates were successfully removed, but others failed
         */
        PartialSuccess(SummaryErrorCodeBaseID + 1),
        /**
         * No templates were successfully removed
         */
        AllFailed(SummaryErrorCodeBaseID + 2),
        /**
         * The operation failed to initialize
         */
        InitializationFailed(SummaryErrorCodeBaseID + 3),
        /**
         * Invalid arguments were provided
         */
        InvalidArgument(SummaryErrorCodeBaseID + 4),
        /**
         * An unknown error occurred during the operation
         */
        UnknownError(SummaryErrorCodeBaseID + 99);

        companion object {
            @JvmStatic
            @JvmOverloads
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailureBlock: ((T) -> Boolean)? = null
            ): SummaryErrorCode {
                // Set independently, so one element can count as both a success and a failure when
                // a separate failure test is given.
                var hasSuccess = false
                var hasFailed = false

                array.forEach {
                    if (isSuccessBlock(it)) {
                        hasSuccess = true
                    }
                    // Without isFailureBlock, an element counts as failed exactly when it is not a
                    // success; with it, elements matching neither block count as neither.
                    if (isFailureBlock?.invoke(it) ?: !isSuccessBlock(it)) {
                        hasFailed = true
                    }
                }

                // Examples with the default failure test: [ok, ok] gives AllSuccess, [ok, bad]
                // gives PartialSuccess, [bad] gives AllFailed. An empty collection, or one where
                // nothing matched either block, also gives AllFailed.
                return when {
                    hasSuccess && hasFailed -> PartialSuccess
                    hasSuccess -> AllSuccess
                    hasFailed -> AllFailed
                    else -> AllFailed
                }
            }
        }
    }

    /**
     * Error codes specific to individual template operations
     */
    public enum class ErrorCode(val id: Int) {
        /**
         * Template was successfully removed
         */
        NoError(ErrorCodeBaseID + 0),
        /**
         * The operation is not supported
         */
        Unsupported(ErrorCodeBaseID + 1),
        /**
         * The specified template key was not found
         */
        KeyNotFound(ErrorCodeBaseID + 2),
        /**
         * Failed to connect to the printer
         */
        ConnectionFailed(ErrorCodeBaseID + 3),
        /**
         * Printer is unresponsive
         */
        UnresponsiveState(ErrorCodeBaseID + 4),
        /**
         * Operation was interrupted
         */
        Aborted(ErrorCodeBaseID + 5),
        /**
         * Missing required credentials
         */
        MissingCredential(ErrorCodeBaseID + 6),
        /**
         * Provided credentials are invalid
         */
        InvalidCredential(ErrorCodeBaseID + 7),
        /**
         * Provided credentials have expired
         */
        ExpiredCredential(ErrorCodeBaseID + 8),
        /**
         * Credential format does not match
         */
        MismatchedCredentialFormat(ErrorCodeBaseID + 9),
        /**
         * An unknown error occurred during template removal
         */
        UnknownError(ErrorCodeBaseID + 99);
    }
}
