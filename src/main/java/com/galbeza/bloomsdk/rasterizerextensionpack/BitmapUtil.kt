/*
 * Turns bitmap allocation and PNG saving failures into RasterizeException, tagged with the
 * caller's RasterizerType id and a code from RasterizeException. Neither method keeps any state.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.system.ErrnoException
import android.system.OsConstants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {
    /**
     * Create bitmap with error handling
     * @param width Bitmap width
     * @param height Bitmap height
     * @return Bitmap
     * @throws RasterizeException RasterizeException throws when couldn't create bitmap by width and height
     */
    @Throws(RasterizeException::class)
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config, type: RasterizerType): Bitmap {
        try {
            return Bitmap.createBitmap(width, height, config)
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; other
            // failures, such as IllegalArgumentException for a zero width, pass through unchanged.
            throw RasterizeException(type.id, RasterizeException.valueOutOfMemory, e.toString())
        }
    }

    /**
     * Save bitmap with error handling
     */
    @SuppressLint("UsableSpace")
    fun saveBitmap(bitmap: Bitmap, to: File, type: RasterizerType) {
        try {
            // The RasterizeExceptions thrown inside this block are not IOExceptions, so the outer
            // catch lets them through unchanged; use still closes the stream.
            FileOutputStream(to).use { fos ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    try {
                        // compress returned false, so the cause is guessed: free bytes in the
                        // parent directory below the bitmap's byteCount means storage full. A null
                        // parentFile counts as 0, so a 100x100 ARGB_8888 bitmap (40000 bytes)
                        // reports storage full.
                        throw if ((to.parentFile?.usableSpace ?: 0) < bitmap.byteCount)
                            RasterizeException(type.id, RasterizeException.valueStorageFull, "no space left on device")
                        else
                            RasterizeException(type.id, RasterizeException.valueIoError, "bitmap compress failed, cannot save bitmap")
                    } catch (e: SecurityException) {
                        // usableSpace may throw SecurityException; that case is reported as an I/O
                        // error with the cause attached.
                        throw RasterizeException(type.id, RasterizeException.valueIoError, "bitmap compress failed, check free space failed", e)
                    }
                }
            }
        } catch (e: IOException) {
            // Only an IOException whose cause is ErrnoException with ENOSPC maps to storage full;
            // any other IOException, including failing to open the file, becomes an I/O error.
            throw (if (e.cause is ErrnoException && (e.cause as? ErrnoException)?.errno == OsConstants.ENOSPC)
                RasterizeException(type.id, RasterizeException.valueStorageFull, "no space left on device", e)
            else
                RasterizeException(type.id, RasterizeException.valueIoError, "io exception", e))
        }
    }
}
