/*
 * Text parameters: DPI, footer format, font, font size in points and padding, always with PNG
 * output.
 */
package com.galbeza.bloomsdk.rasterizer.text

import android.graphics.Rect
import android.graphics.Typeface

import com.galbeza.bloomsdk.rasterizer.RasterizeFormat
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter

import java.io.File

class TextRasterizeParameter(
    textFile: File,
    cacheDir: File,
    outputWidth: Int,
    outputHeight: Int,
    antialias: Boolean,
    var dpi: Int = 300,
    var footer: String? = "%s",
    var font: Typeface = Typeface.DEFAULT,
    var fontSize: Float = 10f,
    var padding: Rect = Rect(36, 36, 36, 36)
) : RasterizeParameter(
    textFile,
    cacheDir,
    outputWidth,
    outputHeight,
    antialias,
    RasterizeFormat.PNG,
) {
    /**
     * Formats the footer with the page number counted from 1; null gives "".
     */
    fun createFooter(page: Int): String = footer?.let { String.format(it, page + 1) } ?: ""
    /**
     * Converts points to pixels, so 10pt at 300 dpi is about 41.7px.
     */
    val dimensionTextSize: Float
        get() = (fontSize * this.dpi / 72)
}
