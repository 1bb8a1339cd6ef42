package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.google.gson.annotations.SerializedName

/**
 * office 문서에 대한 정보
 *
 * @property errorCode 에러 코드
 * @property errorDetail 에러에 대한 부가 설명
 * @property excelPrinterSettingList 엑셀 문서일 경우에만 있음
 * @property totalPageCount 문서의 페이지 수
 */
data class OfficeDocumentInfo(
    @SerializedName("errorCode") internal val errorCode: String,
    @SerializedName("errorDetail") internal val errorDetail: String,
    @SerializedName("ExcelPrinterSettingList") val excelPrinterSettingList: List<ExcelPrinterSetting>?,
    @SerializedName("TotalPageCount") val totalPageCount: Int
)
