package com.galbeza.bloomsdk.rasterizerextensionpack.office

/**
 * Information Of A Sheet
 */
data class ExcelSheetInfo(
    val pageCount: Int,
    val pageStart: Int,
    val pageEnd: Int,
    var orientation: ExcelOrientation,
    var paperSize: ExcelPaperSize,
    val scalingMode: Int,
    val scalingPageX: Int,
    val scalingPageY: Int,
    val scalingRanges: Int,
    var sheetEnabled: Boolean,
    val sheetName: String
)
