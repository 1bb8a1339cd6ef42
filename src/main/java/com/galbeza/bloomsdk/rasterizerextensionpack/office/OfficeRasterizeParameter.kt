package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeFormat
import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter

import java.io.File

/**
 * 오피스 문서를 rasterize 할 때 필요한 파라미터.
 * 워드, 엑셀, 파워포인트에 따라 dpi 제공 여부가 달릴 수 있다.
 * 엑셀의 경우 엑셀을 구성하는 sheet 마다 제각각의 특성을 가지므로 별도의 parameter가 필요하다.
 */
class OfficeRasterizeParameter(
    officeFile: File,
    cacheDir: File,
    val dpiX: Int,
    val dpiY: Int,
    val excelParameter: ExcelParameter? = null,
    val outputFormat: RasterizeFormat = RasterizeFormat.JPEG
) : RasterizeParameter(officeFile, cacheDir, 0, 0, false)
