package com.galbeza.bloomsdk.rasterizerextensionpack

import com.galbeza.bloomsdk.rasterizerextensionpack.office.ExcelSheetInfo

/**
 * data class to hold the page information
 * @param totalPageCount total page count
 * @param excelSheetInfoList : Excel Sheet Data List
 */
data class DocumentInfo(
    val totalPageCount: Int,
    val excelSheetInfoList: List<ExcelSheetInfo>? = null,
    var fileId: String = "",
    var convertId: String = ""
)
