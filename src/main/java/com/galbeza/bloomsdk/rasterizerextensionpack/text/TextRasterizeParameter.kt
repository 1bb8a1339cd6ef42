package com.galbeza.bloomsdk.rasterizerextensionpack.text

import android.graphics.Rect
import android.graphics.Typeface
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter
import java.io.File

/**
 * 텍스트 문서 변환을 위한 파라미터 객체
 *
 * @param[textFile] 변환할 텍스트 파일
 * @param[cacheDir] 변환한 파일을 저장할 디렉토리
 * @param[outputWidth] 비트맵 너비(1 이상)
 * @param[outputHeight] 비트맵 높이(1 이상)
 * @param[antialias] 안티에일리어스 적용 여부
 * @param[dpi] DPI 설정값
 * @param[footer] 페이지 하단에 표시할 텍스트. null일 경우 출력하지 않음\
 * formatter 사용 가능, ex) "%s" → "현재 페이지 숫자"
 * @param[font] 텍스트 문서 변환 시 사용할 폰트 [textFile]의 파일 언어 설정에 따라 다르게 지정하여 사용할 수 있다.
 * @property[fontSize] 폰트 크기. 포인트(pt) 단위
 * @property[padding] 출력물 중 텍스트를 그리는 영역의 여백을 Rect를 이용해 설정한다.
 *
 * @see TextRasterizer TextRasterizer 참조
 * */
class TextRasterizeParameter(
    textFile: File,
    cacheDir: File,
    outputWidth: Int,
    outputHeight: Int,
    antialias: Boolean,
    var dpi: Int = 300,
    var footer: String? = "%s",
    var font: Typeface = Typeface.DEFAULT,
    var fontSize: Float = 10f, // 10 pt
    var padding: Rect = Rect(36, 36, 36, 36) //  left, top, right, bottom
    ) : RasterizeParameter(textFile, cacheDir, outputWidth, outputHeight, antialias) {
    /**
     * Points to pixels: 72 pt per inch, so 10 pt at 300 dpi gives 10 * 300 / 72 = about 41.7 px.
     */
    val dimensionTextSize get() = fontSize * dpi / 72

    /**
     * 페이지 번호를 치환한 푸터 텍스트 생성(footer가 null인 경우, 빈 문자열 반환)
     * @param[page] 페이지 번호
     * @return 페이지 번호를 치환한 푸터 문자열
     * */
    fun createFooter(page: Int): String {
        // Page indices are 0-based but the footer shows them 1-based, so page 0 with "%s" becomes
        // "1".
        return when (footer) {
            null -> ""
            else -> String.format(footer!!, page + 1)
        }
    }
}
