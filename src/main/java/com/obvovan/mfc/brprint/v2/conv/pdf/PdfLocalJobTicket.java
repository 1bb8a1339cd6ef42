package com.obvovan.mfc.brprint.v2.conv.pdf;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;

import lombok.Getter;

/**
 * The ticket of a PDF rasterized on the phone: the page size in 0.1 mm, antialiasing, and the
 * document password (null when there is none).
 */
@Getter
public class PdfLocalJobTicket extends CloudConvertJobTicket {

    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;
    private final boolean antialias;
    private final String password;

    /**
     * Values are stored as given, unchecked. Sizes are in 0.1 mm, so an A4 page is 2100 by 2970.
     */
    public PdfLocalJobTicket(int width, int height, boolean antialias, String password) {
        this.width = width;
        this.height = height;
        this.antialias = antialias;
        this.password = password;
    }
}
