/*
 * Rasterizes a long text into page images, one page per render call, from a StaticLayout built
 * once for the whole text at the usable width. setConfig must come first: prepareLayout measures
 * the font and margins, builds the layout and calls reset. Each render runs renderPage, where
 * fillPage finds the last whole line that fits below drawnOffset, drawPage draws that slice and an
 * optional label band at the page bottom into one reused bitmap, and saveBitmap writes it out.
 * When the text runs out, the state resets and render reports no page.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.text.StaticLayout
import android.text.TextPaint
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.ceil

class PageRenderer {

    private lateinit var textPaint: TextPaint
    private lateinit var fontMetrics: Paint.FontMetrics
    private lateinit var layout: StaticLayout

    private var config: RenderConfig? = null

    private var lineHeight = 0f
    private var headerHeight = 0
    private var usableHeight = 0
    private var usableWidth = 0
    private var lineCount = 0
    private var linesPerPage = 0

    /**
     * pageNumber, drawnOffset and currentLine form the page cursor: the next page's number, the
     * layout y already drawn, and the guess for the last line of the next page.
     */
    private var pageNumber = 1
    private var drawnOffset = 0
    private var currentLine = 0

    private var bitmap: Bitmap? = null
    private val pages = ArrayList<String>()
    private var outputStream: OutputStream? = null

    fun setConfig(config: RenderConfig?) {
        this.config = config
        prepareLayout()
    }

    fun render(outputStream: OutputStream?): RenderResult {
        // Thrown before the try, so a missing config reaches the caller instead of the result.
        val cfg = config ?: throw Exception("Need parameter")

        var pageSN: String? = null
        this.outputStream = outputStream
        var throwable: Exception? = null
        try {
            if (cfg.outputDir.isEmpty()) {
                cfg.outputDir = Environment.getExternalStorageDirectory().absolutePath
            }

            // render the next page
            pageSN = renderPage()

        } catch (e: Exception) {
            throwable = e
            e.printStackTrace()
        } finally {
            this.outputStream = null
        }
        // The third value is true only when no page came back and nothing was thrown, which
        // happens once the text is used up.
        return RenderResult(pageSN, throwable, pageSN == null && throwable == null)
    }

    private fun prepareLayout() {
        val cfg = config ?: throw Exception("Need parameter")
        val mTextPaint = TextPaint()
        mTextPaint.color = Color.BLACK
        mTextPaint.typeface = cfg.typeface
        mTextPaint.textSize = cfg.textSizePx

        mTextPaint.isAntiAlias = cfg.antialias
        textPaint = mTextPaint
        fontMetrics = mTextPaint.fontMetrics
        lineHeight = fontMetrics.bottom - fontMetrics.top
        headerHeight = if (cfg.showHeader) ceil(lineHeight.toDouble()).toInt() else 0

        // calculate the height and width that we can use for text
        usableHeight = cfg.pageHeight - headerHeight - cfg.marginTop - cfg.marginBottom
        usableWidth = cfg.pageWidth - cfg.marginLeft - cfg.marginRight

        // use StaticLayout to measure and draw the text
        layout = StaticLayout.Builder.obtain(cfg.text, 0, cfg.text.length, textPaint, usableWidth).build()
        lineCount = layout.lineCount

        // compute the number of pages the text needs
        linesPerPage = computeLinesPerPage()
        reset()
    }

    fun computeLinesPerPage(): Int {
        if (!this::layout.isInitialized) throw KotlinNullPointerException("Layout")
        var pageChanged = false
        var lines: Int = 0
        for (i in 0 until lineCount) {
            val lineBottom: Int = layout.getLineBottom(i)
            if (lineBottom > usableHeight) {
                // too many lines to fit on the page; go back one
                lines = i - 1
                pageChanged = true
                break
            }
        }

        if (pageChanged) {
            val linesPerPage = (lines + 1).coerceAtLeast(1)
            return ceil(layout.lineCount.toDouble() / linesPerPage).toInt()
        }
        return 1
    }

    private fun reset() {
        pages.clear()
        pageNumber = 1
        drawnOffset = 0
        // First guess for the last line of page 1 is the line one line height above the bottom of
        // the text area. fillPage then moves the guess up or down.
        currentLine = layout.getLineForVertical(usableHeight - lineHeight.toInt())

        if (bitmap != null) {
            bitmap!!.recycle()
            bitmap = null
        }
    }

    @Throws(IOException::class)
    private fun renderPage(): String? {
        val cfg = config!!

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(cfg.pageWidth, cfg.pageHeight, cfg.bitmapConfig)
        }
        val canvas = Canvas(bitmap!!)
        if (fillPage(canvas)) {
            val result = saveBitmap(bitmap!!)
            pageNumber++
            return result
        }
        // No line was left, so the cursor returns to page 1 and the bitmap is freed. The next
        // render starts the text over.
        reset()
        return null
    }


    private fun fillPage(canvas: Canvas): Boolean {
        // Searches from the currentLine guess. It steps back while the line's bottom, measured
        // from drawnOffset, exceeds usableHeight, and steps forward while the next line still ends
        // strictly inside it. With usableHeight 3000 at offset 0, a guess ending at 3050 steps
        // back to a line ending at 2990.
        while (currentLine < lineCount) {
            // can we safely fit another line on this page?
            var lineBottom: Int = layout.getLineBottom(currentLine)
            if (lineBottom - drawnOffset > usableHeight) {
                // too many lines to fit on the page; go back one
                currentLine--
                lineBottom = layout.getLineBottom(currentLine)
                if (lineBottom - drawnOffset > usableHeight) {
                    continue
                }
            } else if (currentLine != lineCount - 1) {
                val lineBottomNext: Int = layout.getLineBottom(currentLine + 1)
                if (lineBottomNext - drawnOffset < usableHeight) {
                    currentLine++
                    continue
                }
            }
            drawPage(canvas, lineBottom)
            // drawPage has already run with the previous offset, which its clip and shift need.
            // Only now does the offset advance to this page's last line bottom.
            drawnOffset = lineBottom
            if (currentLine == lineCount - 1) {
                currentLine++
            } else {
                currentLine = layout.getLineForVertical(drawnOffset + usableHeight - lineHeight.toInt())
            }
            return true
        }
        return false
    }

    private fun drawPage(canvas: Canvas, lineBottom: Int) {
        // save pairs with restore so this page's clip and shift do not carry over. The clip
        // bottom, lineBottom - drawnOffset + marginTop, uses the previous offset. For example,
        // offset 3000, lineBottom 5950 and marginTop 100 clip at 3050, so only whole lines show.
        canvas.save()
        val cfg = config!!

        canvas.drawColor(Color.WHITE)

        // draw a header if enabled
        if (cfg.showHeader) {
            drawHeader(canvas)
        }

        // clip to the text area of this page
        canvas.clipRect(
            cfg.marginLeft, cfg.marginTop,
            cfg.pageWidth - cfg.marginRight, lineBottom - drawnOffset + cfg.marginTop
        )

        // start at the left margin and the top margin
        canvas.translate(cfg.marginLeft.toFloat(), (-drawnOffset + cfg.marginTop).toFloat())

        // render the text
        layout.draw(canvas)
        canvas.restore()

    }

    private fun drawHeader(canvas: Canvas) {
        val cfg = config!!

        val metrics = textPaint.fontMetrics
        val header = cfg.formatLabel(pageNumber)
        val headerWidth = textPaint.measureText(header)

        // draw line
        if (cfg.showDivider) {
            textPaint.strokeWidth = cfg.dividerWidth.toFloat()
            canvas.drawLine(
                cfg.marginLeft.toFloat(),
                (cfg.pageHeight - headerHeight - cfg.marginBottom).toFloat(),
                (cfg.pageWidth - cfg.marginRight).toFloat(),
                (cfg.pageHeight - headerHeight - cfg.marginBottom).toFloat(),
                textPaint
            )
        }

        // draw text
        canvas.drawText(
            header,
            (cfg.pageWidth - headerWidth) / 2,
            -metrics.ascent + cfg.pageHeight - headerHeight - cfg.marginBottom,
            textPaint
        )
    }

    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap): String {
        val cfg = config!!
        val os = outputStream
        if (os != null) {
            // The caller's stream is left open, and a numbered label is returned in place of a
            // path.
            bitmap.compress(cfg.format, 100, os)
            return "OutputStream[$pageNumber]"
        }

        val pageFile = cfg.getPageFile(pageNumber)
        FileOutputStream(pageFile).use { out ->
            bitmap.compress(cfg.format, 100, out)
        }
        return pageFile.absolutePath
    }


}
