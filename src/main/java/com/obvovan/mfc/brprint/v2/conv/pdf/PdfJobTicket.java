package com.obvovan.mfc.brprint.v2.conv.pdf;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;

/**
 * The ticket of a PDF converted by the cloud service.
 */
public class PdfJobTicket extends CloudConvertJobTicket {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields; everything it carries comes from CloudConvertJobTicket.
     */
    public PdfJobTicket() {
        super();
    }
}
