package com.obvovan.sdk.lmprinter

/**
 * Utility for file handling functions.
 */
class FileConverter {

    enum class ErrorCode(val id: Int) {
        /** No error. */
        NoError(errorCodeBase),

        /** Cannot read the designated input file. */
        FileNotFound(errorCodeBase + 1),

        /** There was a discrepancy between the format of the designated input file and the specified input file format. */
        UnexpectedFileFormat(errorCodeBase + 2),

        /** An error occurred with the file I/O processing. */
        IOError(errorCodeBase + 3)
    }

    companion object {
        /**
         * Every ErrorCode id is offset from this base, so NoError is 30200 and IOError is 30203;
         * changing it shifts all four.
         */
        val errorCodeBase = 30200
    }
}
