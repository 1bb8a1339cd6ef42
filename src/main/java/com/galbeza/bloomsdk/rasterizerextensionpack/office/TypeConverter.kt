/*
 * Converts between the SDK's DocumentInfo and ExcelSheetInfo and the client's OfficeDocumentInfo
 * and ExcelPrinterSetting, encoding a sheet's page range as a "start-end" string and parsing it
 * back.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.galbeza.bloomsdk.rasterizerextensionpack.DocumentInfo

internal object TypeConverter {
    /**
     * Splits on '-': "3-7" gives (3, 7), while "5" or "-1-3" (three parts) gives (0, 0);
     * non-numeric parts throw NumberFormatException.
     */
    private fun parsePageRange(pageRange: String): Pair<Int, Int> {
        return pageRange.split("-").let {
            if(it.size == 2) {
                Pair(it[0].toInt(), it[1].toInt())
            } else {
                Pair(0, 0)
            }
        }
    }

    /**
     * A null printer setting list stays null; otherwise every setting becomes an ExcelSheetInfo.
     */
    fun toDocumentInfo(documentInfo: OfficeDocumentInfo): DocumentInfo =
        DocumentInfo(
            totalPageCount = documentInfo.totalPageCount,
            excelInfoList = documentInfo.excelPrinterSettingList?.map { toExcelSheetInfo(it) } as ArrayList<ExcelSheetInfo>?
        )

    /**
     * Orientation is written from its value and paper size from its name.
     */
    fun toExcelPrinterSetting(excelSheetInfo: ExcelSheetInfo): ExcelPrinterSetting =
        ExcelPrinterSetting(
            pageCount = excelSheetInfo.pageCount,
            pageCountRange = "${excelSheetInfo.pageStart}-${excelSheetInfo.pageEnd}",
            pageOrientation = excelSheetInfo.orientation.value,
            paperSize = excelSheetInfo.paperSize.name,
            scalingMode = excelSheetInfo.scalingMode,
            scalingPageX = excelSheetInfo.scalingPageX,
            scalingPageY = excelSheetInfo.scalingPageY,
            scalingRanges = excelSheetInfo.scalingRanges,
            sheetEnabled = excelSheetInfo.sheetEnabled,
            sheetName = excelSheetInfo.sheetName
        )

    /**
     * Inverse of toExcelPrinterSetting, reading the page range back through parsePageRange and the
     * paper size through ExcelPaperSize.nameOf.
     */
    fun toExcelSheetInfo(excelPrinterSetting: ExcelPrinterSetting): ExcelSheetInfo {
        val pageRange = parsePageRange(excelPrinterSetting.pageCountRange)

        return ExcelSheetInfo(
            pageCount = excelPrinterSetting.pageCount,
            pageStart = pageRange.first,
            pageEnd = pageRange.second,
            orientation = ExcelOrientation.valueOf(excelPrinterSetting.pageOrientation),
            paperSize = ExcelPaperSize.nameOf(excelPrinterSetting.paperSize),
            scalingMode = excelPrinterSetting.scalingMode,
            scalingPageX = excelPrinterSetting.scalingPageX,
            scalingPageY = excelPrinterSetting.scalingPageY,
            scalingRanges = excelPrinterSetting.scalingRanges,
            sheetEnabled = excelPrinterSetting.sheetEnabled,
            sheetName = excelPrinterSetting.sheetName
        )
    }
}
