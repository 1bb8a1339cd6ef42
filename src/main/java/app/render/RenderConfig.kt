/*
 * Holds page, font, margin, output and label settings for the page renderer, plus helpers that
 * name each page's file and format its label.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.Typeface
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.InvalidPropertiesFormatException
import java.util.Locale

class RenderConfig {
    var antialias = false
    var marginLeft = 0
    var marginTop = 0
    var marginRight = 0
    var marginBottom = 0
    var text = ""
    var typeface: Typeface = Typeface.DEFAULT
    var fontSize = 10f
    /**
     * Converts points to pixels: 10 pt at 300 dpi gives 10 * 300 / 72 ≈ 41.7 px.
     */
    val textSizePx: Float get() = fontSize * dpi / 72

    var pageWidth = 2480
    var pageHeight = 3508
    var dpi = 300

    var outputDir = ""
    var dateFormatPattern = "yyyyMMddhhmmss"
    var fileNamePattern = "image_%s_%s"

    var createdDate: Date = Date()
    var format: CompressFormat = CompressFormat.PNG
    var showHeader: Boolean = true
    var labelFormat : String = "%s"
    var showDivider = true
    var dividerWidth: Int = 1
    var bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565

    @Throws(InvalidPropertiesFormatException::class)
    fun getPageFile(pageNumber: Int): File {
        val ext = when (format) {
            CompressFormat.PNG -> ".png"
            CompressFormat.JPEG -> ".jpg"
            CompressFormat.WEBP -> ".webp"
            else -> throw InvalidPropertiesFormatException("Format not supported!")
        }
        return File(outputDir, String.format(fileNamePattern, SimpleDateFormat(dateFormatPattern, Locale.US).format(createdDate), pageNumber) + ext)
    }

    fun formatLabel(pageNumber: Int): String {
        return labelFormat.format(pageNumber)
    }
}
