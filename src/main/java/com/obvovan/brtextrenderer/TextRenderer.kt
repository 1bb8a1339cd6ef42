package com.obvovan.brtextrenderer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Environment
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log

import app.render.RenderConfig
import app.render.RenderResult

import java.io.FileOutputStream
import java.io.OutputStream

import kotlin.KotlinNullPointerException
import kotlin.math.ceil

/**
 * Stateful paginator: setParameter lays out the whole text once, then each renderNextPage call
 * draws and saves the next page until it returns a null result.
 */
class TextRenderer {
    // region Properties

    private var parameter: RenderConfig? = null
    private var outputStream: OutputStream? = null
    private var paint: TextPaint? = null
    private var layout: StaticLayout? = null
    private val files: ArrayList<String> = arrayListOf()
    private var metrics: Paint.FontMetrics? = null
    private var bitmapCache: Bitmap? = null

    private var lineHeight = 0f
    private var contentHeight = 0
    private var contentWidth = 0
    private var footerHeight = 0
    private var index = 1
    private var count = 0
    private var offset = 0
    private var end = 0
    private var total = 0

    // Entry point to render (draw&save text to image)
    fun renderNextPage(outputStream: OutputStream?): RenderResult {

        // Stays null when no page was drawn; a non-null value is the saved path.
        var ret: String? = null
        var err: Exception? = null
        var success = true

        // Thrown before the try, so a missing parameter reaches the caller instead of being
        // returned in the result.
        val p = this.parameter ?: throw Exception("Need parameter")

        // Kept only for this call; save() writes to the stream when set, otherwise to a file from
        // createFilePath.
        this.outputStream = outputStream

        try {
            // if working path is (not set) empty, set default
            if (p.outputDir.isEmpty()) {
                p.outputDir = Environment.getExternalStorageDirectory().absolutePath
            }

            // draw text
            ret = drawText()

        } catch (e: Exception){
            err = e
            e.printStackTrace()
        } finally {
            // anyhow
            this.outputStream = null
        }

        // renew success/failure status
        if (err != null) {
            // Only an exception flips success to false; a saved path or an empty result stays
            // successful.
            success = false
        }

        return RenderResult(ret, err, ret == null)
    }

    // Accessor for parameter
    fun setParameter(parameter: RenderConfig){
        this.parameter = parameter

        // Replacing the parameter rebuilds the layout and restarts numbering at page 1.
        initLayout()
    }

    // Number of text pages
    fun pageCount(): Int {
        val l = layout ?: throw KotlinNullPointerException("Layout")

        var full = false
        var i = 0
        while (i < count) {
            // Finds how many lines fit on the first page; i ends as the index of the last fitting
            // line.
            if (l.getLineBottom(i) > contentHeight) {
                // line count before overflow
                i -= 1
                full = true
                break
            }

            i += 1
        }

        // count total page
        var pageCount = 1
        if (full) {
            // calculate total page
            pageCount = ceil((l.lineCount.toDouble() / (i + 1).toDouble())).toInt()
        }
        Log.d("PageCount", "Page Line Count=${i + 1}, Full=${full}, Count=${pageCount}")

        return pageCount
    }

    // Initializes layout and vars for rendering
    private fun initLayout(){
        val p = this.parameter ?: throw Exception("Need parameter")

        // create paint
        paint = TextPaint()
        // black
        paint!!.color = Color.BLACK
        paint!!.typeface = p.typeface
        paint!!.textSize = p.textSizePx
        // adjust anti alias
        paint!!.isAntiAlias = p.antialias

        // retrieve font metrics
        metrics = paint!!.fontMetrics
        // Full line height from font metrics; also used as the footer height and as the margin
        // when locating the last fitting line.
        lineHeight = metrics!!.bottom - metrics!!.top

        // If has footer, calculate footer height
        footerHeight = if (p.showHeader) ceil(lineHeight.toDouble()).toInt() else 0
        // substract padding top, footer, and bottom
        contentHeight = p.pageHeight - footerHeight - p.marginTop - p.marginBottom
        contentWidth = p.pageWidth - p.marginLeft - p.marginRight

        // calculate layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val builder =
                StaticLayout.Builder.obtain(p.text, 0, p.text.length, paint!!, contentWidth)
            layout = builder.build()
        } else {
            layout = StaticLayout(
                p.text, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false
            )
        }

        // store source line count
        count = layout!!.lineCount

        // total page count
        total = pageCount()

        // Must run after the layout is built, since it reads layout to seed end.
        clearVars()
    }


    private fun clearVars(){
        // init vars
        files.clear()
        index = 1
        offset = 0

        // prepare draw vars
        end = layout!!.getLineForVertical(contentHeight - lineHeight.toInt())

        // recycle bitmap cache
        if (bitmapCache != null){
            // Recycled so the next drawText allocates a fresh bitmap at the current size.
            bitmapCache!!.recycle()
            bitmapCache = null
        }
    }

    private fun drawText(): String? {
        val p = this.parameter!!

        if (bitmapCache == null){
            bitmapCache = Bitmap.createBitmap(p.pageWidth, p.pageHeight, p.bitmapConfig)
        }

        val canvas = Canvas(bitmapCache!!)

        // Try to draw Bitmap while canvas has not reached text height
        if (drawNext(canvas)){
            // The same bitmap is reused for every page; it is overwritten on the next call.
            val path = save(bitmapCache!!)

            // increase index
            index += 1

            // return saved image path
            return path
        } else {
            // could not draw. reset vars now
            clearVars()
        }

        return null
    }

    // true: bitmap has been filled.
    // false: nothing left to draw.
    private fun drawNext(canvas: Canvas): Boolean{
        // line index
        while (end < count){

            // bottom position of the line
            var lineBottom = layout!!.getLineBottom(end)

            // detect 1 line overflow.
            if (lineBottom - offset > contentHeight){
                // Steps back while the line still overflows; with a content height shorter than
                // one line this keeps decreasing end.
                end -= 1
                // bottom for backward one line
                lineBottom = layout!!.getLineBottom(end)

                // It is possible, such as height is too low even for 1 line, backward line overflow..
                if (lineBottom - offset > contentHeight){
                    // Retry with the previous line
                    continue
                }
            } else {
                // Not the last line? -> check whether the next line still fits
                if (end != count - 1){
                    // Compute bottom of next line
                    val bottomNextLine = layout!!.getLineBottom(end + 1)

                    // Strict comparison: a next line ending exactly at the content bottom is not
                    // pulled in.
                    if (bottomNextLine - offset < contentHeight){
                        // No overflow for next line yet

                        end += 1
                        continue
                    }
                }
            }

            // There will be either:
            // 1. 1 line overflow (bottom is indeed after each end of line)
            // 2. Next line is overflow

            // Needs to draw until current returned bottom, to not cut the line
            draw(canvas, lineBottom)
            // Next page starts at the current bottom
            offset = lineBottom
            // Last line: move past it
            if (end == count - 1){
                // Pushes end to count so the next call reports no more pages.
                end += 1

                // we have reached the end..
                return true
            } else {
                // end = last line fitting in the next page
                end = layout!!.getLineForVertical(offset + contentHeight - lineHeight.toInt())
            }

            return true
        }

        // we have reached EOF. return
        return false
    }

    private fun draw(canvas: Canvas, bottom: Int){
        // save canvas state, before translation
        canvas.save()
        // fill background
        canvas.drawColor(Color.WHITE)

        val p = this.parameter!!

        // Draw footer (and border) first, in the padding area
        if (p.showHeader){
            drawFooter(canvas)
        }

        // clip canvas by specifying padding regions
        canvas.clipRect(p.marginLeft, p.marginTop, p.pageWidth - p.marginRight, bottom - offset + p.marginTop)

        // translate canvas by offset
        canvas.translate(p.marginLeft.toFloat(), -offset.toFloat() + p.marginTop)

        layout!!.draw(canvas)

        // restore any state that was changed
        canvas.restore()
    }

    private fun drawFooter(canvas: Canvas){
        val p = parameter!!
        val m = paint!!.fontMetrics
        val footerText = p.formatLabel(index)
        val textWidth = paint!!.measureText(footerText)

        // If has border, draw line
        if (p.showDivider){
            paint!!.strokeWidth = p.dividerWidth.toFloat()
            // Border sits at the top of the footer band, just above the bottom padding.
            canvas.drawLine(p.marginLeft.toFloat(), (p.pageHeight - footerHeight - p.marginBottom).toFloat(), (p.pageWidth - p.marginRight).toFloat(), (p.pageHeight - footerHeight - p.marginBottom).toFloat(), paint!!)
        }

        // draw text
        canvas.drawText(footerText,  (p.pageWidth - textWidth) / 2, -m.ascent + p.pageHeight - footerHeight - p.marginBottom, paint!!)
    }

    private fun save(bitmap: Bitmap): String{
        val p = parameter!!
        if (outputStream != null){
            // stream given
            bitmap.compress(p.format, 100, this.outputStream!!)
            // return pseudo path
            return "OutputStream[$index]"
        } else {
            // stream not given, use file path
            val path = p.getPageFile(index)
            print("Save - $path")
            FileOutputStream(path).use {
                    // Stream closed by use even if compress throws.
                    fos -> bitmap.compress(p.format, 100, fos)
            }
            return path.absolutePath
        }
    }
}
