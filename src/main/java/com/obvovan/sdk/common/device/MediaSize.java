package com.obvovan.sdk.common.device;

/**
 * Paper and document sizes. Width and height are in inches, portrait; {@link #name} is the name
 * used in plugin requests and results.
 */
public enum MediaSize {
    /**
     * Undefined has zero size and is what fromName returns for unknown names. Check for it before
     * dividing by width or height.
     */
    Undefined(0, 0),
    A3(11.69, 16.54),
    A4(8.27, 11.69),
    A5(5.83, 8.27),
    A6(4.13, 5.83),
    B4(9.84, 13.90),
    B5(6.93, 9.84),
    B6(4.92, 6.93),
    JISB4(10.12, 14.33),
    JISB5(7.17, 10.12),
    Letter(8.5, 11),
    Legal(8.5, 14),
    Ledger(11, 17),
    Executive(7.25, 10.5),
    Folio(8.5, 13),
    Hagaki(3.94, 5.83),
    PhotoL(3.5, 5),
    Photo2L(5, 7),
    Index4x6(4, 6),
    C5Envelope(6.38, 9.02),
    DLEnvelope(4.33, 8.66),
    BusinessCard(2.17, 3.58),
    /**
     * This has the same size as BusinessCard with width and height swapped.
     */
    BusinessCardLandscape(3.58, 2.17),
    CDLabel(4.72, 4.72),
    CDJacket(4.72, 4.72),
    Receipt103MmBy164Mm(4.06, 6.46);

    /** Width in inches. */
    public final double width;
    /** Height in inches. */
    public final double height;
    /** Name used in plugin requests and results. */
    public final String name;

    MediaSize(double width, double height) {
        this.width = width;
        this.height = height;
        // The name is the constant's name, so renaming a constant changes what plugins send and
        // receive.
        this.name = name();
    }

    /**
     * Looks a size up by its name, ignoring case. An unknown or null name gives Undefined.
     */
    public static MediaSize fromName(String name) {
        for (MediaSize size : values()) {
            // equalsIgnoreCase(null) is false, so null gives Undefined, and "a4" gives A4.
            if (size.name.equalsIgnoreCase(name)) return size;
        }
        return Undefined;
    }
}
