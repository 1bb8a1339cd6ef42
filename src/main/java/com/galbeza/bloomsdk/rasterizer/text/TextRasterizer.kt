/*
 * Paginates a text file into PNG pages of a fixed size. Construction checks the parameters, reads
 * the file in the charset ICU detects with the highest confidence and lays the whole text out once
 * with a StaticLayout at the content width. It then works out how many lines fit on a page.
 * rasterize draws one page's slice of lines, plus an optional footer, into a white bitmap. All
 * layout state lives in fields set by initRenderer and cleared by close, after which rasterize
 * throws type 0.
 */
package com.galbeza.bloomsdk.rasterizer.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint

import com.galbeza.bloomsdk.rasterizer.BitmapUtil
import com.galbeza.bloomsdk.rasterizer.DocumentInfo
import com.galbeza.bloomsdk.rasterizer.RasterizeException
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter
import com.galbeza.bloomsdk.rasterizer.Rasterizer
import com.galbeza.bloomsdk.rasterizer.RasterizerType
import com.ibm.icu.text.CharsetDetector
import com.ibm.icu.text.CharsetMatch

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.NoSuchElementException
import kotlin.math.ceil
import kotlin.math.min

class TextRasterizer(param: TextRasterizeParameter) : Rasterizer {
    private var content = ""
    private var layout: StaticLayout? = null
    private var paint: TextPaint? = null
    private var metrics: Paint.FontMetrics? = null
    private var lineHeight = 0f
    private var footerHeight = 0
    private var contentHeight = 0
    private var contentWidth = 0
    private var lineCount = 0
    private var lineCountPerPage = 0
    private var pageCount = 0
    private var full = false

    override val type: RasterizerType = RasterizerType.TEXT
    private val fileName = "text_image%d"
    override var param: RasterizeParameter = param

    init {
        if (!validateParameters()) {
            throw create(1)
        }
        initRenderer()
    }

    private fun create(type: Int, message: String = "Error occurred during rasterize text", exception: Exception? = null): RasterizeException {
        return RasterizeException(RasterizerType.TEXT.id, type, message, exception)
    }

    /**
     * Keeps the match with the highest confidence, taking the earliest one on ties. An empty
     * result throws NoSuchElementException, which getContent turns into type 0.
     */
    private fun detectEncoding(file: File): String {
        return BufferedInputStream(FileInputStream(file)).use { input ->
            val cd = CharsetDetector()
            cd.setText(input)
            val matches: Array<CharsetMatch?> = cd.detectAll()

            if (matches.isEmpty()) {
                throw NoSuchElementException()
            }

            var bestGuess = matches[0]
            for (i in 1..matches.lastIndex) {
                if (bestGuess!!.confidence < matches[i]!!.confidence) {
                    bestGuess = matches[i]
                }
            }
            bestGuess?.name ?: throw create(1)
        }
    }

    /**
     * Draws a rule across the padded width at the top of the footer band, which is footerHeight
     * tall and ends at the bottom padding. The text is centred below the rule, with its baseline
     * one ascent beneath it.
     */
    private fun drawFooter(canvas: Canvas, parameter: TextRasterizeParameter, page: Int) {
        val text = parameter.createFooter(page)
        val renderer = paint ?: throw create(0)
        val textWidth = renderer.measureText(text)
        val metrics = renderer.fontMetrics

        val footerRect = RectF(
            parameter.padding.left.toFloat(),
            (parameter.outputHeight - footerHeight - parameter.padding.bottom).toFloat(),
            (parameter.outputWidth - parameter.padding.right).toFloat(),
            (parameter.outputHeight - parameter.padding.bottom).toFloat()
        )

        canvas.drawLine(footerRect.left, footerRect.top, footerRect.right, footerRect.top, renderer)
        canvas.drawText(
            text,
            footerRect.centerX() - textWidth / 2,
            -metrics.ascent + footerRect.top,
            renderer
        )
    }

    private fun drawPage(canvas: Canvas, parameter: TextRasterizeParameter, page: Int) {
        if (lineCount == 0) return
        val staticLayout = layout ?: throw create(0)

        val startLine = page * lineCountPerPage
        val endLine = (page + 1) * lineCountPerPage
        // The height comes from the layout itself, so the clip hides the next line even if part of
        // it would fit.
        val size = staticLayout.getLineBottom(min(lineCount, endLine) - 1) - staticLayout.getLineTop(startLine)
        canvas.apply {
            save()
            clipRect(parameter.padding.left, parameter.padding.top, parameter.outputWidth - parameter.padding.right, size + parameter.padding.top)
            translate(parameter.padding.left.toFloat(), -staticLayout.getLineTop(startLine).toFloat() + parameter.padding.top)
            staticLayout.draw(canvas)
            restore()
        }
    }

    /**
     * A missing or unreadable file, or an I/O error, gives type 1. Any other error gives type 0,
     * including an unknown charset name or an empty detection result.
     */
    private fun getContent(file: File): String {
        if (!file.exists() || !file.canRead()) {
            throw create(1)
        }

        return try {
            val encoding = detectEncoding(file)
            var charset: Charset = Charset.forName(encoding)
            file.readText(charset)
        } catch (rasterizerException: RasterizeException) {
            throw rasterizerException
        } catch (ioException: IOException) {
            throw create(1, exception = ioException)
        } catch (exception: Exception) {
            throw create(0, exception = exception)
        }
    }

    private fun initRenderer() {
        // The cast holds because validateParameters has already rejected any other parameter type.
        val parameter = param as TextRasterizeParameter
        paint = TextPaint().apply {
            color = Color.BLACK
            typeface = parameter.font
            textSize = parameter.dimensionTextSize
            isAntiAlias = parameter.antialias
        }

        metrics = paint!!.fontMetrics
        lineHeight = metrics!!.run { bottom - top }
        // One line height is reserved whenever a footer format is set, even a blank one that
        // rasterize does not draw.
        footerHeight = parameter.footer?.let {
            ceil(lineHeight / 1).toInt()
        } ?: 0

        contentHeight = parameter.outputHeight - footerHeight - parameter.padding.top - parameter.padding.bottom
        contentWidth = parameter.outputWidth - parameter.padding.left - parameter.padding.right
        content = getContent(parameter.srcFile)
        layout = StaticLayout.Builder.obtain(content, 0, content.length, paint!!, contentWidth).build()

        layout?.let {
            lineCount = it.lineCount
            // Find the last line that still fits into the content area
            var i = 0
            while (i < lineCount) {
                // Steps back to the last line that fits; if even line 0 overflows, i becomes -1
                // and each page still holds one line.
                if (it.getLineBottom(i) > contentHeight) {
                    i--
                    full = true
                    break
                }
                i++
            }
            lineCountPerPage = (i + 1).coerceAtLeast(1)

            // If nothing overflows, the text is one page. Otherwise 100 lines at 16 per page gives
            // ceil(6.25) = 7 pages.
            pageCount = if (full) {
                ceil(lineCount.toDouble() / lineCountPerPage).toInt()
            } else {
                1
            }
        }
    }

    /**
     * Also rejects any parameter that is not a TextRasterizeParameter. Readability of the file is
     * checked later, in getContent.
     */
    private fun validateParameters(): Boolean {
        val parameter = param
        if (parameter is TextRasterizeParameter) {
            return param.srcFile.exists() && param.cacheDir.exists() && param.outputWidth > 0 && param.outputHeight > 0
        }
        return false
    }

    /**
     * Drops the layout, paint and text and zeroes the counts, so getDocumentInfo then reports 0
     * pages.
     */
    override fun close() {
        layout = null
        paint = null
        metrics = null
        lineHeight = 0f
        footerHeight = 0
        contentHeight = 0
        contentWidth = 0
        content = ""
        lineCount = 0
        pageCount = 0
        lineCountPerPage = 0
    }

    override fun getDocumentInfo(): DocumentInfo {
        return DocumentInfo(pageCount)
    }

    override fun rasterize(index: Int): File? {
        val parameter = param as TextRasterizeParameter
        // A closed rasterizer reports type 0 before the index is checked.
        if (layout == null || paint == null || metrics == null) {
            throw create(0)
        } else if (index !in 0..(pageCount - 1)) {
            throw create(13)
        } else {
            var bitmap: Bitmap? = null
            return try {
                bitmap = BitmapUtil.createBitmap(parameter.outputWidth, parameter.outputHeight, Bitmap.Config.ARGB_8888, type)
                val canvas = Canvas(bitmap)

                canvas.drawColor(Color.WHITE)
                drawPage(canvas, parameter, index)
                if (!parameter.footer.isNullOrBlank()) {
                    drawFooter(canvas, parameter, index)
                }

                val file = File(param.cacheDir, String.format(fileName, index) + ".png")
                BitmapUtil.saveBitmap(bitmap, file, type)
                file
            } catch (rasterizeException: RasterizeException) {
                throw rasterizeException
            } catch (ioException: IOException) {
                // An I/O failure while saving becomes type 3 here, whereas PdfBasicRasterizer
                // reports it as type 0.
                throw create(3, "io exception", ioException)
            } catch (exception: Exception) {
                throw create(0, "unexpected exception", exception)
            } finally {
                // The bitmap is recycled on every path; only the saved file is returned.
                bitmap?.recycle()
            }
        }
    }
}
