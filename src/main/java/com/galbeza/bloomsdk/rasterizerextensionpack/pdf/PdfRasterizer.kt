package com.galbeza.bloomsdk.rasterizerextensionpack.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.galbeza.bloomsdk.rasterizerextensionpack.BitmapUtil
import com.galbeza.bloomsdk.rasterizerextensionpack.DocumentInfo
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeException
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter
import com.galbeza.bloomsdk.rasterizerextensionpack.Rasterizer
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizerType
import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * PDF 파일을 이미지로 변환하는 클래스 \
 * PdfRendererCompat 라이브러리 사용
 *
 * @param[param] 파일 변환을 위한 파라미터 옵션으로 [PdfRasterizeParameter]를 생성해서 전달해야 한다. [RasterizeParameter] 생성자를 확인할 것
 * @property[type] [type] 변환하려는 파일 타입(PDF)
 * @property[param] 파일 변환을 위한 파라미터 옵션
 * @property[fileName] 변환한 파일의 포맷, printf와 동일한 형식이다.
 * @property[renderer] PDF 파일 변환을 위한 PdfRendererCompat 변수
 * @property[pageCount] 문서 총 페이지 수
 *
 * @constructor Rasterizer 객체 생성을 위한 생성자
 * @throws [RasterizeException] PDF 파일 변환 과정에서 에러 발생 시 throw 한다 \
 *
 * @see [RasterizeParameter] 참조
 */
class PdfRasterizer @Throws(RasterizeException::class) internal constructor(param: PdfRasterizeParameter) : Rasterizer {
  private val fileName = "pdf_image%d" // printf 와 동일한 형식
  private var renderer: PdfRendererCompat? = null
  private var pageCount: Int = 0

  override val type: RasterizerType = RasterizerType.PDF
  override var param: RasterizeParameter = param
    @Throws(RasterizeException::class) set

  /**
   * 파라미터 적합성을 검증하고 PDF 렌더러를 초기화한다.
   * @throws [RasterizeException] 파라미터가 유효하지 않거나 PdfRendererCompat 초기화 과정에서 에러 발생 시 throw한다.
   */
  init {
    if (!validateParameters()) {
      throw create(1)
    }
    initPdfRenderer()
  }

  /**
   * PdfRendererCompat 객체를 초기화한다.
   * @throws [RasterizeException] PdfRendererCompat 초기화 과정에서 예외가 발생하면 throw한다.
   */
  private fun initPdfRenderer() {
    try {
      val param = param as PdfRasterizeParameter
      val fd = ParcelFileDescriptor.open(param.srcFile, ParcelFileDescriptor.MODE_READ_ONLY)
      val compat = PdfRendererCompat(fd, param.password)
      renderer = compat
      pageCount = compat.pageCount

      // Bit 0x0004 of the PDF user permissions is the print flag; a file that opens but lacks it
      // is rejected with code 15 and the renderer is closed by the RasterizeException handler
      // below.
      val hasPrintPermission = (compat.userPermissions and allowPrintMask) != 0L
      if (!hasPrintPermission) {
        // 인쇄 권한 없음
        throw create(15)
      }
    } catch (e: SecurityException) {
      // A SecurityException from opening means the password was missing or wrong; an empty or null
      // password maps to code 4, a given one to code 5.
      close()
      if ((param as PdfRasterizeParameter).password.isNullOrEmpty()) {
        // 패스워드로 보호된 파일
        throw create(4)
      } else {
        // 패스워드 불일치
        throw create(5)
      }
    } catch (e: IOException) {
      close()
      // 파일 I/O 에러
      throw create(1)
    } catch (e: RasterizeException) {
      // Rethrown as is so the permission error code 15 is not replaced by the generic code 0 in
      // the catch-all below; close() still runs first.
      close()
      throw e
    } catch (e: Exception) {
      close()
      // PDF 렌더러 초기화 실패
      throw create(0)
    }
  }

  /**
   * 변환할 이미지를 비트맵에 그리기 위한 그리기 변환 행렬을 생성한다.\
   *
   * 이미지 가로/세로가 캔버스 가로/세로와 다른 부분은 레터박스 형식으로 처리한다.\
   *
   * 페이지와 캔버스의 방향(가로/세로)이 다르면 페이지를 회전하여 배치한다. \
   *
   * @param[cnvW] 비트맵(캔버스) 가로 길이
   * @param[cnvH] 비트맵(캔버스) 세로 길이
   * @param[pageW] PDF 페이지 가로 길이
   * @param[pageH] PDF 페이지 세로 길이
   * @return 그리기 변환 행렬
   */
  private fun makeMatrix(cnvW: Int, cnvH: Int, pageW: Int, pageH: Int): Matrix {
    var bitmapRect = Rect(0, 0, cnvW, cnvH)
    var pageRect: Rect

    // Rotation is needed when exactly one of canvas and page is landscape; a square counts as
    // portrait on both sides.
    val rotateNeeded = (cnvW > cnvH) != (pageW > pageH)
    pageRect = if (rotateNeeded) {
      Rect(0, 0, pageH, pageW)
    } else {
      Rect(0, 0, pageW, pageH)
    }

    // A zero-sized page would divide by zero in the ratio, so the page rect falls back to the
    // canvas size, giving ratio 1.
    if (pageRect.width() == 0 || pageRect.height() == 0) {
      pageRect.right = cnvW
      pageRect.bottom = cnvH
    }

    // Uniform scale that fits the page inside the canvas; e.g. canvas 1000x1000 and page 500x250
    // gives min(2, 4) = 2, so the page is drawn 1000x500.
    val ratio = min(bitmapRect.width().toFloat() / pageRect.width(), bitmapRect.height().toFloat() / pageRect.height())

    // Centers the scaled page, leaving equal letterbox margins; in the example above top becomes
    // (1000 - 500) / 2 = 250 and left becomes 0.
    bitmapRect.left = ((bitmapRect.width() - pageRect.width() * ratio) / 2).toInt()
    bitmapRect.top = ((bitmapRect.height() - pageRect.height() * ratio) / 2).toInt()
    val matrix = Matrix()

    matrix.postScale(ratio, ratio)
    if (rotateNeeded) {
      // Rotating -90 degrees about the origin moves content to negative y, so the following
      // translate by the scaled page height brings it back into view.
      matrix.postRotate(-90.0f, 0.0f, 0.0f)
      matrix.postTranslate(0.0f, pageRect.height() * ratio)
    }
    matrix.postTranslate(bitmapRect.left.toFloat(), bitmapRect.top.toFloat())

    return matrix
  }

  /**
   * 파라미터 적합성 검증 \
   *
   * 소스 파일 및 경로, 출력물 너비/높이 확인
   *
   * @return 파라미터가 유효하면 true
   */
  private fun validateParameters(): Boolean {
    if (param !is PdfRasterizeParameter) {
      // 파라미터 에러
      return false
    }

    val validSrcFile = param.srcFile.exists() && param.srcFile.canRead()
    val validPath = param.cacheDir.exists() && param.cacheDir.canWrite()
    val validSize = param.outputWidth > 0 && param.outputHeight > 0

    return (validSrcFile && validPath && validSize)
  }

  /**
   * PdfRendererCompat를 해제한다.
   * */
  override fun close() {
    try {
      renderer?.close()
      renderer = null
    } catch (_: Exception) {}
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
   * @param[index] 변환할 페이지 번호
   * @return [File] 변환한 문서 이미지 파일 객체
   */
  override fun rasterize(index: Int): File {
    if (index < 0 || index >= pageCount) {
      throw create(13)
    }
    // A closed rasterizer has a null renderer and reports code 0 instead of crashing.
    val renderer = renderer ?: throw create(0)

    return renderer.openPage(index).use { page ->
      var width = param.outputWidth
      var height = param.outputHeight

      // 페이지 방향이 landscape일 경우, 출력 이미지도 landscape 형태로 변환
      if ((width > height) != (page.width > page.height)) {
        width = param.outputHeight
        height = param.outputWidth
      }

      var bitmap: Bitmap? = null

      try {
        bitmap = BitmapUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888, RasterizerType.PDF)

        Canvas(bitmap).apply {
          // Page rendering leaves transparent areas untouched, so the white fill gives the saved
          // PNG an opaque background.
          drawColor(Color.WHITE)
          val transform = makeMatrix(width, height, page.width, page.height)
          val mode = if (param.antialias) {
            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
          } else {
            PdfRenderer.Page.RENDER_MODE_FOR_PRINT
          }
          page.render(bitmap, null, transform, mode)
        }

        val destFile = File(param.cacheDir, String.format(fileName, index) + ".png")
        BitmapUtil.saveBitmap(bitmap, destFile, RasterizerType.PDF)

        return@use destFile
      } catch (ex: RasterizeException) {
        throw ex
      } catch (ex: Exception) {
        // 비트맵 생성/PDF 컨텐츠 렌더링 과정 에러
        throw create(0, "unexpected exception", ex)
      } finally {
        // The bitmap is recycled on every path, including after saving, so only the written file
        // outlives this call.
        bitmap?.recycle()
      }
    }
  }

  private fun create(code: Int, message: String = "Error occurred during rasterize pdf", cause: java.lang.Exception? = null): RasterizeException {
    return RasterizeException(RasterizerType.PDF.id, code, message, cause)
  }

  companion object {
    /**
     * Widened to Long to match the type of userPermissions in the bitwise and.
     */
    private const val allowPrintMask = (0x0004).toLong()
  }
}
