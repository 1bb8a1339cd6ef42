package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.google.gson.annotations.SerializedName

/**
 * PrinterSetting Information For Each Sheet
 */
data class ExcelPrinterSetting (
    /**
     * Page Count
     */
    @SerializedName("PageCount")
    val pageCount: Int,

    /**
     * Page Range
     */
    @SerializedName("PageCountRange")
    val pageCountRange: String,

    /**
     * Page Orientation @see ExcelOrientation
     */
    @SerializedName("PageOrientation")
    val pageOrientation: Int,

    /**
     * Paper Size @see ExcelPaperSize
     */
    @SerializedName("PaperSize")
    val paperSize: String,

    /**
     * ScalingMode: Not Scaling(=0), Pages(=1)
     */
    @SerializedName("ScalingMode")
    val scalingMode: Int,

    /**
     * Only Work If ScalingMode=Pages(=1), X-axis
     */
    @SerializedName("ScalingPageX")
    val scalingPageX: Int,

    /**
     * Only Work If ScalingMode=Pages(=1), Y-axis
     */
    @SerializedName("ScalingPageY")
    val scalingPageY: Int,

    /**
     * ScalingRanges(=100%), Only Work If ScalingMode=Not Scaling(=0)
     */
    @SerializedName("ScalingRanges")
    val scalingRanges: Int,

    /**
     * Is This Sheet Enabled
     */
    @SerializedName("SheetEnabled")
    val sheetEnabled: Boolean,

    /**
     * Name Of This Sheet
     */
    @SerializedName("SheetName")
    val sheetName: String
)
