package com.obvovan.sdk.pdflocal;

import java.io.IOException;

/**
 * @brief Exceptions in PDF print.
 */

public class PdfLocalConverterException extends IOException {

    private static final String UNOPEN_MSG = "cannot create document. Error: 3";
    private static final String AESPDF_MSG = "t create document. Error:";
    private static final String PASSWORDPDF_MSG = "ot create document. Error:";
    public static final String OTHERS_MSG = "the internal error";

    /**
     * This is set only by the enum constructor; it stays null for exceptions built from a message
     * or from another IOException.
     */
    public PdfLocalExceptionError pdfExceptionError;


    public enum PdfLocalExceptionError {
        /**
         * @brief Not support the os.
        */
        UNSUPPORTSDK_ERROR,
        /**
         * @brief Not supported pdf.
        */
        UNPRINTPDF_ERROR,
        /**
         * @brief protected by _password pdf.
        */
        PASSWORDPDF_ERROR,
        /**
         * @brief AES pdf.
        */
        AESPDF_ERROR,
        /**
         * @brief can't open the pdf.
        */
        UNOPEN_ERROR,
        /**
         * @brief not pdf format.
        */
        NOTPDFFILE_ERROR,

        /**
         * @brief other errors.
        */
        OTHERS_ERROR,
    }

    /**
     * @brief Constructor
     */
    public PdfLocalConverterException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @brief Constructor
     */
    public PdfLocalConverterException(PdfLocalExceptionError error) {
        // The message is the constant's name, for example "NOTPDFFILE_ERROR".
        super(error.name());
        pdfExceptionError = error;
    }

    /**
     * @brief Constructor
     */
    public PdfLocalConverterException(IOException e) {
        super(e);
    }

    /**
     * @brief set pdfLocalExceptionError
     * @param emessage error message
     */
    public static PdfLocalConverterException setPdfLocalExceptionError(String emessage) {
        // Cases compare the entire message, so text that merely contains a case label falls to
        // default. A null message makes the switch throw NullPointerException.
        switch (emessage) {
            case AESPDF_MSG:
            case "cannot create document. Error: 5":
                return new PdfLocalConverterException(PdfLocalExceptionError.AESPDF_ERROR);
            case PASSWORDPDF_MSG:
            case "cannot create document. Error: 4":
                return new PdfLocalConverterException(PdfLocalExceptionError.PASSWORDPDF_ERROR);
            case UNOPEN_MSG:
                return new PdfLocalConverterException(PdfLocalExceptionError.UNOPEN_ERROR);
            default:
                return new PdfLocalConverterException(PdfLocalExceptionError.OTHERS_ERROR);
        }
    }
}
