package com.obvovan.mfc.brprint.v2.dev;

/**
 * The ids are stored values, so keep them unique and unchanged.
 */
public enum PrintingSourceType {
    PrintingSource_JPG(0),		//!< Print Data Souse : jpeg file
    PrintingSource_PDF(1),		//!< Print Data Souse : pdf file
    PrintingSource_WEB(2),		//!< Print Data Souse : web page
    PrintingSource_SCN(3),		//!< Print Data Souse : Scanned data
    PrintingSource_TXT(4),		//!< Print Data Souse : text file
    PrintingSource_MAIL_TXT(5),//!< Print Data Souse : email plain text
    PrintingSource_MAIL_HTML(6),//!< Print Data Souse : email html message
    PrintingSource_DOC(7),		//!< Print Data Souse : Microsft word file
    PrintingSource_XLS(8),		//!< Print Data Souse : Microsft excel file
    PrintingSource_PPT(9);		//!< Print Data Souse : Microsft powerpoint file

    private int id;

    PrintingSourceType(int _id) {
        id = _id;
    }

    public static PrintingSourceType getSourceType(int _id) {
        for (PrintingSourceType sourceType : PrintingSourceType.values()) {
            if (sourceType.id == _id) {
                return sourceType;
            }
        }
        // An unknown id falls back to JPG instead of failing.
        return PrintingSource_JPG;
    }
}
