package com.galbeza.bloomsdk.rasterizerextensionpack.office

/**
 * data class to represent the excel properties to convert them to image
 * @param isSheetPreviewMode sheet preview mode, false -> remove hidden columns, rows (for printing mode)
 * @param excelPrinterSettings printer settings to apply
 */
data class Excel2ImageParameter(val isSheetPreviewMode: Boolean = true,
                                val excelPrinterSettings: List<ExcelPrinterSetting>? = null)
