package com.galbeza.bloomsdk.rasterizerextensionpack.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.galbeza.bloomsdk.rasterizerextensionpack.BitmapUtil
import com.galbeza.bloomsdk.rasterizerextensionpack.DocumentInfo
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeException
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter
import com.galbeza.bloomsdk.rasterizerextensionpack.Rasterizer
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizerType
import com.ibm.icu.text.CharsetDetector
import com.ibm.icu.text.CharsetMatch
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import kotlin.math.ceil
import kotlin.math.min

/**
 * 텍스트 파일을 이미지로 변환하는 클래스\
 *
 * 텍스트 파일을 출력물에 그리기 위해 [StaticLayout]을 사용한다. \
 *
 * @param[param] 파일 변환을 위한 파라미터 옵션으로 [TextRasterizeParameter]를 생성해서 전달해야 한다. [RasterizeParameter] 생성자를 확인할 것
 *
 * @property[type] [type] 변환하려는 파일 타입(TEXT)
 * @property[param] 파일 변환을 위한 파라미터 옵션
 * @property[fileName] 변환한 파일의 포맷, printf와 동일한 형식이다.
 * @property[content] 텍스트 파일 내용
 *
 * @property[paint] [StaticLayout] 생성을 위한 [TextPaint] 객체
 * @property[metrics] [paint]에서 사용할 폰트 메트릭스
 * @property[layout] [StaticLayout] 객체
 * @property[lineHeight] 출력물을 생성하려는 해상도에서의 한 줄 높이
 * @property[footerHeight] 출력물을 생성하려는 해상도에서의 footer 높이, [TextRasterizeParameter.footer]가 null이 아니면 한 줄 높이, null이면 0이다.
 * @property[contentWidth] 텍스트를 그리기 위한 출력물 컨텐츠 영역의 폭
 * @property[contentHeight] 텍스트를 그리기 위한 출력물 컨텐츠 영역의 높이
 * @property[lineCount] 전체 문서의 행 수
 * @property[lineCountPerPage] 페이지 당 텍스트가 표시될 행 수
 * @property[pageCount] 총 페이지 수
 * @property[full] 표시할 전체 라인이 한 페이지를 초과했는지 여부(텍스트 길이가 [contentWidth]에 걸쳐서 여러 줄로 나눠 표시되는 경우 영향을 받음)
 *
 * @constructor Rasterizer 객체 생성을 위한 생성자
 * @throws [RasterizeException] 텍스트 파일 변환 과정에서 에러 발생 시 throw 한다 \
 *
 * @see [RasterizeParameter] 참조
 * */
class TextRasterizer @Throws(RasterizeException::class) internal constructor(param: TextRasterizeParameter) : Rasterizer {
    private val fileName = "text_image%d" // printf 와 동일한 형식

    private var paint: TextPaint? = null
    private var metrics: Paint.FontMetrics? = null
    private var layout: StaticLayout? = null
    private var lineHeight: Float = 0F
    private var footerHeight: Int = 0
    private var contentWidth: Int = 0
    private var contentHeight: Int = 0

    private var content: String = ""
    private var lineCount: Int = 0
    private var pageCount: Int = 0
    private var lineCountPerPage: Int = 0
    private var full: Boolean = false

    override val type: RasterizerType = RasterizerType.TEXT
    override var param: RasterizeParameter = param
        @Throws(RasterizeException::class) set

    /**
     * 파라미터 적합성을 검증하고 텍스트 렌더러를 초기화한다.
     * @throws [RasterizeException] 파라미터가 유효하지 않거나 텍스트 렌더러 초기화 과정에서 에러 발생 시 throw한다.
     */
    init {
        if (!validateParameters()) {
            throw create(1)
        }
        initRenderer()
    }

    /**
     * [file] 인코딩을 감지한다.\
     * ICU4J의 [com.ibm.icu.text.CharsetDetector] 사용, 신뢰도가 가장 높은 인코딩을 선택한다.
     * @param[file] 인코딩을 감지할 파일
     * @return 감지한 인코딩 타입
     * @throws [RasterizeException] 인코딩을 알 수 없는 경우 예외 발생
     * */
    private fun detectEncoding(file: File): String {
        return BufferedInputStream(FileInputStream(file)).use { stream ->
            val detector = CharsetDetector()
            detector.setText(stream)
            var converter: CharsetMatch?
            val matches = detector.detectAll()
            converter = null
            if (matches.isNotEmpty()) {
                converter = matches[0]
                // Picks the highest-confidence match; on a tie the earlier match in the list is
                // kept.
                var maxConfidence = converter.confidence
                for (i in 1 until matches.size) {
                    val match = matches[i]
                    val confidence = match.confidence
                    if (maxConfidence < confidence) {
                        converter = match
                        maxConfidence = confidence
                    }
                }
            }

            if (converter != null) {
                converter.name
            } else {
                // No candidate encoding at all is reported as code 1, the same code used for
                // unreadable input.
                throw create(1)
            }
        }
    }

    // footer 영역 상단에 구분선을 그리고 footer 텍스트를 가운데 정렬로 그린다.
    private fun drawFooter(canvas: Canvas, param: TextRasterizeParameter, page: Int) {
        canvas.run {
            val text = param.createFooter(page)
            val footerPaint = paint ?: throw create(0)

            val textWidth = footerPaint.measureText(text)
            val metrics = footerPaint.fontMetrics
            val footerRect = RectF(
                param.padding.left.toFloat(),
                (param.outputHeight - footerHeight - param.padding.bottom).toFloat(),
                (param.outputWidth - param.padding.right).toFloat(),
                (param.outputHeight - param.padding.bottom).toFloat()
            )
            drawLine(footerRect.left, footerRect.top, footerRect.right, footerRect.top, footerPaint)
            // The footer's top is the line position, so adding -ascent puts the baseline one
            // ascent below it, keeping the text under the line.
            drawText(text, footerRect.centerX() - textWidth / 2, -metrics.ascent + footerRect.top, footerPaint)
        }
    }

    /**
     * 하나의 페이지를 캔버스(비트맵)에 그린다.
     * @param[canvas] 그리기 대상 [Canvas] 객체
     * @param[param] 그리기에 사용할 [TextRasterizeParameter] 객체
     * @param[page] 출력할 페이지 번호(시작 인덱스 = 0)
     * @throws [RasterizeException] [StaticLayout] 객체가 초기화되지 않은 경우(== null) 예외 발생
     * */
    private fun drawPage(canvas: Canvas, param: TextRasterizeParameter, page: Int) {
        // An empty file still yields one blank page; returning early avoids getLineBottom on a
        // layout with no lines.
        if (lineCount == 0) {
            return
        }

        val textLayout = layout ?: throw create(0)
        val startIndex = page * lineCountPerPage
        // The last page may hold fewer lines, so the end index is capped at the final layout line.
        val endIndex = (min(lineCount, page * lineCountPerPage + lineCountPerPage) - 1)
        val chunkHeight = textLayout.getLineBottom(endIndex) - textLayout.getLineTop(startIndex) // 그려질 텍스트 청크 높이이다.

        canvas.run {
            save()
            // The clip hides any part of the next page's lines that would otherwise be drawn below
            // this chunk.
            clipRect(param.padding.left.toFloat(), param.padding.top.toFloat(), (param.outputWidth - param.padding.right).toFloat(), (param.padding.top + chunkHeight).toFloat())
            translate(param.padding.left.toFloat(), -textLayout.getLineTop(startIndex).toFloat() + param.padding.top) // 현재 페이지에서 그려질 텍스트는 startIndex 부터 시작하므로, 그 위치까지만큼 위로 이동하고 패딩 높이만큼 더한다.
            textLayout.draw(this)
            restore()
        }
    }

    // 인코딩을 감지한 뒤 텍스트를 문자열로 읽는다.
    @Throws(RasterizeException::class)
    private fun getContent(file: File): String {
        if(!file.exists() || !file.canRead()) {
            throw create(1)
        }
        return try {
            val charset = detectEncoding(file)
            file.readText(Charset.forName(charset))
        } catch (ex: RasterizeException) {
            throw ex
        } catch (ex: IOException) {
            // I/O 에러 발생
            throw create(1, cause = ex)
        } catch (ex: Exception) {
            throw create(0, cause = ex)
        }
    }

    // 텍스트 문서를 캔버스(비트맵)에 그리기 위한 [StaticLayout] 객체를 초기화한다. 레이아웃은 이 함수 내에서 한 번만 만들어서 사용할 수 있도록 별도의 변수로 저장해 둔다.
    @Throws(RasterizeException::class)
    private fun initRenderer() {
        val param = param as TextRasterizeParameter

        paint = TextPaint().apply {
            color = Color.BLACK
            typeface = param.font
            textSize = param.dimensionTextSize
            isAntiAlias = param.antialias
        }

        // baseline(텍스트를 그리는 기준선) 기준, top은 baseline 위(height < 0), bottom은 baseline 아래를 가리킨다(height > 0).
        metrics = paint!!.fontMetrics

        // line height 계산
        lineHeight = metrics!!.bottom - metrics!!.top

        // The footer area is reserved whenever footer is non-null, while rasterize draws it only
        // when non-blank, so a blank footer still takes up one line of height.
        footerHeight = if (param.footer != null) {
            ceil(lineHeight).toInt()
        } else {
            // footer 표시 없음
            0
        }
        // Padding and the footer area can exceed the output size, making these negative; no check
        // prevents that here.
        contentHeight = param.outputHeight - footerHeight - param.padding.top - param.padding.bottom
        contentWidth = param.outputWidth - param.padding.left - param.padding.right

        // 텍스트 콘텐츠 로드
        content = getContent(param.srcFile)

        layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(content, 0, content.length, paint!!, contentWidth).build()
        } else {
            StaticLayout(content, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }
        lineCount = layout!!.lineCount
        // contentHeight 보다 낮게 bottom 포지션을 갖는 텍스트 라인을 찾아 현재 페이지에 표시할 수 있는 전체 라인의 길이를 계산힌다.
        var line = 0
        while (line < lineCount) {
            // Finds the first line whose bottom passes the content height; the line before it is
            // the last one that fits on page one.
            if (layout!!.getLineBottom(line) > contentHeight) {
                // 현재 페이지에 표시할 수 없는, contentHeight 넘어가는 라인이 포함된 경우
                full = true
                line = maxOf(line - 1, 0)
                break
            }
            line++
        }

        // If every line fits, the loop ends with line == lineCount and full stays false, so
        // pageCount is forced to 1 below.
        lineCountPerPage = line + 1
        pageCount = if (full) {
            // E.g. 95 lines at 40 lines per page gives ceil(95 / 40) = 3 pages.
            ceil(lineCount.toDouble() / lineCountPerPage).toInt()
        } else {
            // 전체 텍스트가 1페이지에 표시할 수 있는 경우
            1
        }
    }

    // 파라미터 적합성 검증
    private fun validateParameters(): Boolean {
        return when {
            param !is TextRasterizeParameter -> false
            !param.srcFile.exists() -> false
            !param.cacheDir.exists() -> false
            param.outputWidth < 1 -> false
            param.outputHeight < 1 -> false
            else -> true
        }
    }

    /**
     * 렌더링에 사용한 프로퍼티를 초기화한다.*/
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


    /**
     * 문서의 전체 페이지 수를 반환한다. \
     * @return [DocumentInfo] 객체
     * */
    override fun getDocumentInfo(): DocumentInfo {
        return DocumentInfo(pageCount)
    }

    /**
     * 지정한 페이지를 이미지로 변환한다.
     *
     * @param[index] 변환할 페이지 번호
     * @return [File] 변환한 문서 이미지 파일 객체
     * @throws[RasterizeException] 페이지 렌더링 과정 중간에 예외 발생 시 throw한다.\
     * 0: 예상치 못한 에러 발생\
     * 3: I/O 관련 에러 발생\
     * 13: 페이지 번호 범위 초과
     * */
    override fun rasterize(page: Int): File {
        val param = param as TextRasterizeParameter
        val pageCount = pageCount

        // After close() these are null, so a closed rasterizer reports code 0 instead of drawing.
        if (layout == null || paint == null || metrics == null) {
            throw create(0)
        }
        if (page < 0 || page >= pageCount) {
            // 페이지 인덱스 범위 초과
            throw create(13)
        }

        var bitmap: Bitmap? = null

        return try {
            bitmap = BitmapUtil.createBitmap(param.outputWidth, param.outputHeight, Bitmap.Config.ARGB_8888, RasterizerType.TEXT)
            val canvas = Canvas(bitmap).apply {
                drawColor(Color.WHITE)
            }

            drawPage(canvas, param, page)

            // A blank footer is skipped here, even though its height was still reserved during
            // layout.
            if (!param.footer.isNullOrBlank()) {
                drawFooter(canvas, param, page)
            }

            val destFile = File(param.cacheDir, String.format(fileName, page) + ".png")
            BitmapUtil.saveBitmap(bitmap, destFile, RasterizerType.TEXT)
            destFile
        } catch (ex: RasterizeException) {
            throw ex
        } catch (ex: IOException) {
            // I/O 에러 발생
            throw create(3, "io exception", ex)
        } catch (ex: Exception) {
            // 비트맵 생성/텍스트 컨텐츠 렌더링 과정 에러
            throw create(0, "unexpected exception", ex)
        } finally {
            bitmap?.recycle()
        }
    }

    private fun create(code: Int, message: String = "Error occurred during rasterize text", cause: Exception? = null): RasterizeException {
        return RasterizeException(RasterizerType.TEXT.id, code, message, cause)
    }
}
