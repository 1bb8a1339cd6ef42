package com.obvovan.mfc.brprint.v2.conv.office;

/**
 * Excel's paper sizes (the XlPaperSize names), as the office conversion service reports and
 * accepts them in a sheet's "PaperSize".
 */
public enum ExcelPrintSettingPageSize {
    xlPaper10x14,
    xlPaperA3,
    xlPaperA4,
    xlPaperA5,
    xlPaperA6,
    xlPaperB4,
    xlPaperB5,
    xlPaperDsheet,
    xlPaperEnvelopeC3,
    xlPaperEnvelopeC4,
    xlPaperEnvelopeC5,
    xlPaperEnvelopeC6,
    xlPaperEnvelopeC65,
    xlPaperEnvelopeDL,
    xlPaperEnvelopeItaly,
    xlPaperEnvelopeMonarch,
    xlPaperEnvelopePersonal,
    xlPaperEsheet,
    xlPaperExecutive,
    xlPaperFanfoldLegalGerman,
    xlPaperFanfoldStdGerman,
    xlPaperFanfoldUS,
    xlPaperFolio,
    xlPaperLegal,
    xlPaperLetter,
    xlPaperLetterSmall,
    xlPaperQuarto,
    xlPaperTabloid,
    xlPaperUser;

    /** The size with this name, or def when the name is null or unknown. */
    public static ExcelPrintSettingPageSize fromString(String name, ExcelPrintSettingPageSize def) {
        // Matching is exact and case sensitive, so "xlpapera4" or "A4" gives def. def may itself
        // be null.
        if (name != null) {
            for (ExcelPrintSettingPageSize size : values()) {
                if (size.name().equals(name)) {
                    return size;
                }
            }
        }
        return def;
    }
}
