package com.obvovan.sdk.lmprinter

enum class TransferSummaryErrorCode(val id: Int) {
    /** All transfers were successful. */
    AllSuccess(10000),

    /** Only some transfers were successful. */
    PartialSuccess(10001),

    /** All transfers failed. */
    AllFailed(10002),

    /** Initialization of service channel failed. */
    InitializationFailed(10003),

    /** Invalid argument was passed to the API. */
    InvalidArgument(10004),

    /** At least one or more unknown error occurred. */
    UnknownError(10099);

    companion object {
        @JvmStatic
        fun <T> makeSummaryCode(array: Collection<T>, isSuccessBlock: (T) -> Boolean): TransferSummaryErrorCode {
            return makeSummaryCode(array, isSuccessBlock, null)
        }

        @JvmStatic
        fun <T> makeSummaryCode(
            array: Collection<T>,
            isSuccessBlock: (T) -> Boolean,
            isFailureBlock: ((T) -> Boolean)?
        ): TransferSummaryErrorCode {
            var hasSuccess = false
            var hasFailure = false

            for (item in array) {
                if (isSuccessBlock(item)) {
                    hasSuccess = true
                }

                // When no failure check is given, an item counts as failed exactly when it is not
                // a success; with one given, an item can be both or neither.
                val isFailure = isFailureBlock?.invoke(item) ?: !isSuccessBlock(item)
                if (isFailure) {
                    hasFailure = true
                }
            }

            // Success plus failure gives PartialSuccess; success only gives AllSuccess; every
            // other case, including an empty collection or items matching neither check, gives
            // AllFailed.
            if (hasSuccess) {
                return if (hasFailure) PartialSuccess else AllSuccess
            } else if (hasFailure) {
                return AllFailed
            } else {
                return AllFailed
            }
        }
    }
}
