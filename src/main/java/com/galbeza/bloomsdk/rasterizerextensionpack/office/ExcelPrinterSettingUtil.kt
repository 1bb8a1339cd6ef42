/*
 * Applies a requested paper size, orientation and scaling to the enabled sheets in a list of
 * ExcelPrinterSetting, and turns such a list into nested XML text. setExcelPrinterSetting returns
 * a new list in the input order, with disabled sheets copied unchanged. toXmlPropertySettings
 * wraps one ExcelSheet block per setting, each built by toXmlPropertySetting, inside a single
 * PropertySettings element. No state is shared beyond private constants, so the two entry points
 * can be called independently; passing the output of setExcelPrinterSetting to
 * toXmlPropertySettings writes the applied choices.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

/**
 * Updates ExcelPrinterSetting Lists And Writes Them As XML.
 */
object ExcelPrinterSettingUtil {
    // constants
    private const val rcUnknown = -1

    /**
     * Mode 0 uses scalingRanges as a percentage, and mode 1 uses scalingPageX and scalingPageY as
     * page counts.
     */
    private const val scalingModePercent = 0
    private const val scalingModePages = 1

    /**
     * Stands for the unbounded axis when fitting to one page wide or tall; for example,
     * FitTo1PageWide yields X=1 and Y=32767.
     */
    private const val maxPages = 32767

    /**
     * Ends with a newline, so each optional property element sits on its own line.
     */
    private const val closeTag = "</PropertySetting>\n"

    private const val toXmlCRLF = "\n"

    private const val dq = "\""

    /**
     * Ampersand is replaced first so the entities produced by later replacements are not escaped
     * again; "A&B" becomes "A&amp;B".
     */
    private fun escapeXmlAttr(value: String): String =
        value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;")

    // write one ExcelPrintSetting
    private fun toXmlPropertySetting(setting: ExcelPrinterSetting): String {
        var buffer = StringBuffer()
        // An empty sheet name is written as "(null)". Only the sheet name goes through
        // escapeXmlAttr; the paper size string is written as is.
        buffer.append("<ExcelSheet Name=\"" + (if (setting.sheetName.isNotEmpty()) escapeXmlAttr(setting.sheetName) else "(null)") + "\">")
            .append(toXmlCRLF)
        // The enabled flag is always written, with double quotes inside the element text, giving
        // "true" or "false" in quotes.
        buffer.append("<PropertySetting Name=\"ExcelPrintSettingSheetEnabled\">" + dq + setting.sheetEnabled + dq + "</PropertySetting>")
            .append(toXmlCRLF)

        // Each numeric field is left out when it equals -1, so a setting with unknown fields
        // produces fewer elements.
        if (setting.scalingMode != rcUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingScalingMode\">")
            buffer.append(setting.scalingMode)
            buffer.append(closeTag)
        }
        if (setting.scalingRanges != rcUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingScalingRanges\">")
            buffer.append(setting.scalingRanges)
            buffer.append(closeTag)
        }
        if (setting.scalingPageX != rcUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingScalingPageX\">")
            buffer.append(setting.scalingPageX)
            buffer.append(closeTag)
        }
        if (setting.scalingPageY != rcUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingScalingPageY\">")
            buffer.append(setting.scalingPageY)
            buffer.append(closeTag)
        }
        if (setting.pageOrientation != rcUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingPageOrientation\">")
            buffer.append(setting.pageOrientation)
            buffer.append(closeTag)
        }
        // The paper size is written, quoted, only when ExcelPaperSize.nameOf of the stored string
        // is not xlPaperUnknown.
        if (ExcelPaperSize.nameOf(setting.paperSize) != ExcelPaperSize.xlPaperUnknown) {
            buffer.append("<PropertySetting Name=\"ExcelPrintSettingPageSize\">")
            buffer.append(dq + setting.paperSize + dq)
            buffer.append(closeTag)
        }
        buffer.append("</ExcelSheet>").append(toXmlCRLF)
        return buffer.toString()
    }

    /**
     * Set Printer Settings
     */
    internal fun setExcelPrinterSetting(
        excelPrinterSettings: List<ExcelPrinterSetting>,
        paperSize: ExcelPaperSize,
        orientation: ExcelOrientation,
        scalingType: ExcelScalingType
    ): List<ExcelPrinterSetting> {
        // Builds a fresh list, so the input list is not modified and sheet order is kept.
        val settings = ArrayList<ExcelPrinterSetting>()
        excelPrinterSettings.forEach {
            if (!it.sheetEnabled) {
                // no change
                settings.add(it)
            } else {
                // change
                // default value
                var scalingMode = it.scalingMode
                // Starts from the sheet's own values, so UseOriginalSetting leaves scaling exactly
                // as read.
                var scalingPageX = it.scalingPageX
                var scalingPageY = it.scalingPageY
                var scalingRanges = it.scalingRanges
                // NoScaling selects percent mode at 100 with zero page counts. Each fit option
                // selects pages mode with scalingRanges set to 0.
                when (scalingType) {
                    ExcelScalingType.NoScaling -> {
                        scalingMode = scalingModePercent
                        scalingPageX = 0
                        scalingPageY = 0
                        scalingRanges = 100
                    }
                    ExcelScalingType.FitTo1Page -> {
                        scalingMode = scalingModePages
                        scalingPageX = 1
                        scalingPageY = 1
                        scalingRanges = 0
                    }
                    ExcelScalingType.FitTo1PageWide -> {
                        scalingMode = scalingModePages
                        scalingPageX = 1
                        scalingPageY = maxPages
                        scalingRanges = 0
                    }
                    ExcelScalingType.FitTo1PageTall -> {
                        scalingMode = scalingModePages
                        scalingPageX = maxPages
                        scalingPageY = 1
                        scalingRanges = 0
                    }
                    ExcelScalingType.UseOriginalSetting -> {
                        // keep the sheet's own scaling
                    }
                }
                // Orientation is replaced for every enabled sheet, even with UseOriginalSetting.
                // The paper size is replaced only when the requested one is not xlPaperUnknown;
                // otherwise the sheet's own string is kept.
                val setting = ExcelPrinterSetting(
                    it.pageCount,
                    it.pageCountRange,
                    orientation.value,
                    if (paperSize != ExcelPaperSize.xlPaperUnknown) paperSize.name else it.paperSize,
                    scalingMode, scalingPageX, scalingPageY, scalingRanges,
                    it.sheetEnabled,
                    it.sheetName
                )
                settings.add(setting)
            }
        }
        return settings
    }

    /**
     * Make XML-Format of List<ExcelPrinterSetting> into one String
     * @param excelPrinterSettings List<ExcelPrinterSetting>
     */
    internal fun toXmlPropertySettings(excelPrinterSettings: List<ExcelPrinterSetting>): String {
        val buffer = StringBuffer()
        buffer.append("<PropertySettings Name=\"ExcelPrintSettings\">")
        buffer.append(toXmlCRLF)
        excelPrinterSettings.forEach {
            buffer.append(toXmlPropertySetting(it))
            // The extra newline after each sheet block leaves a blank line between sheets.
            buffer.append(toXmlCRLF)
        }
        buffer.append("</PropertySettings>").append(toXmlCRLF)
        return buffer.toString()
    }
}
