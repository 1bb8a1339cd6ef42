/*
 * Wraps bitmap creation and PNG saving so that failures surface as RasterizeException with a value
 * code: out of memory, storage full or I/O error. Both methods take a RasterizerType only to tag
 * the exception they throw.
 */
package com.galbeza.bloomsdk.rasterizer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.system.ErrnoException
import android.system.OsConstants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    @Throws(RasterizeException::class)
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config, type: RasterizerType): Bitmap {
        return try {
            Bitmap.createBitmap(width, height, config)
        } catch (e: OutOfMemoryError) {
            // RasterizeException takes an Exception as its cause, so this error is kept only as
            // text in the message.
            throw RasterizeException(type.id, RasterizeException.valueOutOfMemory, e.toString())
        }
    }

    @SuppressLint("UsableSpace")
    @Throws(RasterizeException::class)
    fun saveBitmap(bitmap: Bitmap, to: File, type: RasterizerType) {
        try {
            FileOutputStream(to).use { fos ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    try {
                        // The uncompressed byte count stands in for the space needed. A file
                        // without a parent counts as zero free space, so such a failure reports
                        // storage full.
                        val enough = (to.parentFile?.usableSpace ?: 0) >= bitmap.byteCount
                        if (!enough) {
                            throw RasterizeException(
                                type.id,
                                RasterizeException.valueStorageFull,
                                "no space left on device"
                            )
                        }
                    } catch (e: SecurityException) {
                        throw RasterizeException(
                            type.id,
                            RasterizeException.valueIoError,
                            "bitmap compress failed, check free space failed",
                            e
                        )
                    }
                    // Reached only when space looked sufficient. RasterizeException is not an
                    // IOException, so nothing thrown in this block is rewrapped below.
                    throw RasterizeException(
                        type.id,
                        RasterizeException.valueIoError,
                        "bitmap compress failed, cannot save bitmap"
                    )
                }
            }
        } catch (e: IOException) {
            // Open or write failures caused by ENOSPC report storage full. Any other IOException
            // becomes an I/O error.
            if (e.cause is ErrnoException) {
                val errno = (e.cause as ErrnoException).errno
                if (errno == OsConstants.ENOSPC) {
                    throw RasterizeException(
                        type.id,
                        RasterizeException.valueStorageFull,
                        "no space left on device",
                        e
                    )
                }
            }
            throw RasterizeException(type.id, RasterizeException.valueIoError, "io exception", e)
        }
    }
}
