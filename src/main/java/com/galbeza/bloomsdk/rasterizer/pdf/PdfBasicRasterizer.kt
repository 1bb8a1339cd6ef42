/*
 * Renders PDF pages to PNG files in the cache directory with Android's PdfRenderer. The
 * constructor checks the parameters and opens the renderer, and it throws a RasterizeException if
 * either step fails. getDocumentInfo reports the page count read at that point. rasterize renders
 * one page per call into a white bitmap of the output size, swapped to match the page's
 * orientation. The renderer stays open until close; after that, rasterize throws error type 0 for
 * indices that are still in range.
 */
package com.galbeza.bloomsdk.rasterizer.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import com.galbeza.bloomsdk.rasterizer.BitmapUtil
import com.galbeza.bloomsdk.rasterizer.DocumentInfo
import com.galbeza.bloomsdk.rasterizer.RasterizeException
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter
import com.galbeza.bloomsdk.rasterizer.Rasterizer
import com.galbeza.bloomsdk.rasterizer.RasterizerType

import java.io.File
import java.io.IOException

class PdfBasicRasterizer(override var param: RasterizeParameter) : Rasterizer {
    override val type: RasterizerType = RasterizerType.PDF
    private var renderer: PdfRenderer? = null
    private var pageCount: Int = 0
    /**
     * The page index fills %d, so index 2 is saved as pdf_image2.png.
     */
    private val fileName = "pdf_image%d"

    init {
        if (!validateParameters()) {
            throw create(1)
        }
        initPdfRenderer()
    }

    private fun create(type: Int, message: String = "Error occurred during rasterize pdf", exception: Exception? = null): RasterizeException {
        return RasterizeException(RasterizerType.PDF.id, type, message, exception)
    }

    /**
     * On any failure this closes the renderer and throws a RasterizeException: security errors
     * become type 4, I/O errors type 1, and any other exception type 0.
     */
    private fun initPdfRenderer() {
        try {
            val descriptor = ParcelFileDescriptor.open(param.srcFile, ParcelFileDescriptor.MODE_READ_ONLY)
            val pdfRenderer = PdfRenderer(descriptor)
            pageCount = pdfRenderer.pageCount
            renderer = pdfRenderer
        } catch (secureException: SecurityException) {
            close()
            throw create(4)
        } catch (ioException: IOException) {
            close()
            throw create(1)
        } catch (rasterizerException: RasterizeException) {
            close()
            throw rasterizerException
        } catch (exception: Exception) {
            close()
            throw create(0)
        }
    }

    /**
     * Scales the page uniformly to fit the bitmap and centres it, rotating by -90 degrees when
     * exactly one of page and bitmap is landscape. Example: a 600x800 page in a 1200x1800 bitmap
     * gets scale min(2, 2.25) = 2, fills 1200x1600 and is offset 100 from the top.
     */
    private fun makeMatrix(dstWidth: Int, dstHeight: Int, srcWidth: Int, srcHeight: Int): Matrix {
        val dst = Rect(0, 0, dstWidth, dstHeight)
        val isRotated = dstWidth > dstHeight != srcWidth > srcHeight
        val src = if (isRotated) {
            Rect(0, 0, srcHeight, srcWidth)
        } else {
            Rect(0, 0, srcWidth, srcHeight)
        }

        // A page with zero width or height would divide by zero, so the bitmap size is used
        // instead, which gives scale 1 and no offset.
        if (src.width() == 0 || src.height() == 0) {
            src.right = dstWidth
            src.bottom = dstHeight
        }

        val scale = minOf(
            dst.width() / src.width().toFloat(),
            dst.height() / src.height().toFloat()
        )

        dst.left = ((dstWidth - src.width() * scale) / 2).toInt()
        dst.top = ((dstHeight - src.height() * scale) / 2).toInt()

        val matrix = Matrix()
        matrix.postScale(scale, scale)

        if (isRotated) {
            // Rotating -90 around the origin moves content above y=0, so the scaled page height
            // is added back to bring it into view.
            matrix.postRotate(-90f, 0f, 0f)
            matrix.postTranslate(0f, src.height() * scale)
        }
        matrix.postTranslate(dst.left.toFloat(), dst.top.toFloat())

        return matrix
    }

    /**
     * Runs before the renderer opens. The source must be readable, the cache directory writable
     * and both output sizes positive; otherwise the constructor throws type 1.
     */
    private fun validateParameters(): Boolean {
        return param.srcFile.exists() && param.srcFile.canRead()
                && param.cacheDir.exists() && param.cacheDir.canWrite()
                && param.outputWidth > 0 && param.outputHeight > 0
    }

    /**
     * Swallows errors so it can run on initPdfRenderer's failure paths, where renderer may still
     * be null.
     */
    override fun close() {
        try {
            renderer?.close()
            renderer = null
        } catch (exception: Exception) {
            // ignore
        }
    }

    override fun getDocumentInfo(): DocumentInfo {
        return DocumentInfo(pageCount)
    }

    override fun rasterize(index: Int): File? {
        // Indices outside 0 until pageCount throw type 13; a document with zero pages rejects
        // every index.
        if (index in 0..(pageCount - 1)) {
            val pdfRenderer = renderer ?: throw create(0)
            val currentRenderer = pdfRenderer.openPage(index)
            // use closes the page even when rendering throws, because PdfRenderer keeps only one
            // page open at a time.
            return currentRenderer.use { page ->
                var width = param.outputWidth
                var height = param.outputHeight
                // Swaps the output size when the orientations differ, so a 2000x1000 output
                // renders a portrait page at 1000x2000.
                if (width > height != page.width > page.height) {
                    width = param.outputHeight
                    height = param.outputWidth
                }

                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888, type)
                    val canvas = Canvas(bitmap)
                    // Fills the bitmap white first so areas the page does not paint are not left
                    // transparent in the PNG.
                    canvas.drawColor(Color.WHITE)
                    val matrix = makeMatrix(width, height, page.width, page.height)
                    val renderFlags = if (param.antialias) PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY else PdfRenderer.Page.RENDER_MODE_FOR_PRINT
                    page.render(bitmap, null, matrix, renderFlags)

                    File(param.cacheDir, String.format(fileName, index) + ".png").also { saveBuffer ->
                        BitmapUtil.saveBitmap(bitmap, saveBuffer, type)
                    }
                } catch (rasterizeException: RasterizeException) {
                    throw rasterizeException
                } catch (exception: Exception) {
                    throw create(0, "unexpected exception", exception)
                } finally {
                    // The bitmap is recycled after saving or after a failure; only the saved file
                    // is returned.
                    bitmap?.recycle()
                }
            }
        } else {
            throw create(13)
        }
    }
}
