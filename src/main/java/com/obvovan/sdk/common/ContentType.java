package com.obvovan.sdk.common;

/**
 * Kinds of content a device can print.
 */
public enum ContentType {
    IMAGE_JPEG(true),
    IMAGE_PNG(true),
    DOC_PDF(false),
    DOC_MS_WORD(false),
    DOC_MS_EXCEL(false),
    DOC_MS_POWERPOINT(false),
    DOC_TEXT(false),
    DOC_WEB(false);

    /** Whether the content is a picture rather than a document. */
    public final boolean isImage;

    /**
     * isImage separates JPEG and PNG from the document formats.
     */
    ContentType(boolean isImage) {
        this.isImage = isImage;
    }
}
