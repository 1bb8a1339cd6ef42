/*
 * Base exception for rasterization failures, carrying two integers: type, the id of the
 * RasterizerType that failed, and value, one of the companion's codes. The message and the
 * optional cause go straight to Exception. The class is open so that subclasses can fix value, as
 * RasterizeNotYetException does with valueNotYet.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack

/**
 * @property type RasterizerType which is raise exception
 * @property value exception code (RasterizeException.valueUnexpected,
 *                                 RasterizeException.valueOpenFailed,
 *                                 RasterizeException.valueOutOfMemory,
 *                                 RasterizeException.valueIoError,
 *                                 RasterizeException.valueEncrypted,
 *                                 RasterizeException.valuePagesOver,
 *                                 RasterizeException.valueSizeOver,
 *                                 RasterizeException.valuePwdWrong,
 *                                 RasterizeException.valueUnsupportedFormat,
 *                                 RasterizeException.valueServerConnection,
 *                                 RasterizeException.valueServerDown,
 *                                 RasterizeException.valueServerInternal,
 *                                 RasterizeException.valueIndexOfBounds,
 *                                 RasterizeException.valueTimeout,
 *                                 RasterizeException.valueNotYet,
 *                                 RasterizeException.valuePrintNotAllowed,
 *                                 RasterizeException.valueStorageFull)
 */
open class RasterizeException(val type: Int,
                              val value: Int,
                              msg: String = "RasterizeException",
                              e: Exception? = null) : Exception(msg, e) {
    /**
     * Because these names are internal, code outside the module must compare value against the raw
     * numbers.
     */
    internal companion object {
        const val valueUnexpected = 0
        const val valueOpenFailed = 1
        const val valueOutOfMemory = 2
        const val valueIoError = 3
        const val valueEncrypted = 4
        const val valuePwdWrong = 5
        /**
         * Declaration order does not follow the numbers: SizeOver is 6 and PagesOver 7, Timeout is
         * 12 and IndexOfBounds 13. Pick a new code by its number, and note that 16 is the highest
         * in use.
         */
        const val valuePagesOver = 7
        const val valueSizeOver = 6
        const val valueUnsupportedFormat = 8
        const val valueServerConnection = 9
        const val valueServerDown = 10
        const val valueServerInternal = 11
        const val valueIndexOfBounds = 13
        const val valueTimeout = 12
        const val valueNotYet = 14
        const val valuePrintNotAllowed = 15
        /**
         * BitmapUtil raises this code when free space looks short or when a write fails with
         * ENOSPC.
         */
        const val valueStorageFull = 16
    }
}
