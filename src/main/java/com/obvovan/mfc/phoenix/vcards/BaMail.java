/*
 * Models mail scan settings as XML: quality, color and file type, each mapped to its ba: name by
 * @Key. Three nested enums pair each typed choice with its stored form, which is a string for
 * color and file type and a BaQuality object for quality. Setters store the enum's value and
 * return this for chaining. Getters search the enums for a match and fall back to the caller's
 * default. equals and hashCode cover all three fields on top of the superclass.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

public class BaMail extends XmlBase {

    @Key("ba:quality")
    private BaQuality baQuality;

    @Key("ba:color")
    private String baColor;

    @Key("ba:file-type")
    private String baFileType;

    public enum ColorType {
        /**
         * UNKNOWN holds null, so setColor(UNKNOWN) clears the color. getColor can never return
         * UNKNOWN, because a stored string never equals null.
         */
        UNKNOWN(null),
        Mono(COLORTYPE_MONO), Color(COLORTYPE_COLOR), GrayScale(COLORTYPE_GRAYSCALE);

        private final String value;

        ColorType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum FileType {
        /**
         * As with ColorType, UNKNOWN stores null and is never matched when reading.
         */
        UNKNOWN(null),
        Pdf(FILETYPE_PDF), PdfA(FILETYPE_PDF_A), SecurePdf(FILETYPE_PDF_SECURE), SignedPdf(FILETYPE_PDF_SIGNED),
        Jpeg(FILETYPE_JPEG), Tiff(FILETYPE_TIFF), Xps(FILETYPE_XPS);

        private final String value;

        FileType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum QualityType {
        UNKNOWN(null),
        /**
         * Each constant holds a template BaQuality. Standard, Fine, SuperFine, Photo and Auto have
         * no unit, while the dpi constants use QUALITYUNIT_DPI.
         */
        Standard(new BaQuality(null, BaQuality.QUALITYTYPE_STD)),
        Fine(new BaQuality(null,BaQuality.QUALITYTYPE_FINE)),
        SuperFine(new BaQuality(null,BaQuality.QUALITYTYPE_SUPER_FINE)),
        Photo(new BaQuality(null,BaQuality.QUALITYTYPE_PHOTO)),
        dpi100(new BaQuality(BaQuality.QUALITYUNIT_DPI,BaQuality.QUALITYTYPE_DPI_100)),
        dpi200(new BaQuality(BaQuality.QUALITYUNIT_DPI,BaQuality.QUALITYTYPE_DPI_200)),
        dpi300(new BaQuality(BaQuality.QUALITYUNIT_DPI,BaQuality.QUALITYTYPE_DPI_300)),
        dpi600(new BaQuality(BaQuality.QUALITYUNIT_DPI,BaQuality.QUALITYTYPE_DPI_600)),
        Auto(new BaQuality(null,BaQuality.QUALITYTYPE_AUTO)),
        ;

        private final BaQuality baQuality;

        QualityType(BaQuality baQuality) {
            this.baQuality = baQuality;
        }

        /**
         * Hands out clone() of the template rather than the template itself, so setQuality does
         * not store the enum's own instance. UNKNOWN gives null.
         */
        BaQuality createBaQuality() {
            return null != baQuality ? (BaQuality) baQuality.clone() : null;
        }

        boolean equals(BaQuality baQuality) {
            // UNKNOWN has no quality and never matches
            return this.baQuality != null && this.baQuality.equals(baQuality);
        }

        /**
         * Compares the template's unit with QUALITYUNIT_DPI, ignoring case. It reads the template,
         * so it is meant for constants that have one.
         */
        boolean isUnitDpi() {
            return baQuality.getUnit("").equalsIgnoreCase(BaQuality.QUALITYUNIT_DPI);
        }

        /**
         * Scans the constants in declaration order and returns the first whose template matches
         * the argument under BaQuality.equals. A null argument or no match gives UNKNOWN.
         */
        public static QualityType valueOf(BaQuality baQuality) {
            if (null == baQuality) {
                return UNKNOWN;
            }
            for (QualityType qualityType : QualityType.values()) {
                if (qualityType.equals(baQuality)) {
                    return qualityType;
                }
            }
            return UNKNOWN;
        }
    }

    private static String COLORTYPE_MONO = "mono";
    private static String COLORTYPE_COLOR = "color";
    private static String COLORTYPE_GRAYSCALE = "grayscale";
    private static String FILETYPE_PDF = "pdf";
    private static String FILETYPE_PDF_A = "pdf-a";
    private static String FILETYPE_PDF_SECURE = "secure-pdf";
    private static String FILETYPE_PDF_SIGNED = "signed-pdf";
    private static String FILETYPE_JPEG = "jpeg";
    private static String FILETYPE_TIFF = "tiff";
    private static String FILETYPE_XPS = "xps";
    
    /**
     * Two mails are equal only when the superclass agrees and the color, file type and quality all
     * match, with null matching null. hashCode combines the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaMail baMail = (BaMail) o;

        if (baColor != null ? !baColor.equals(baMail.baColor) : baMail.baColor != null) return false;
        if (baFileType != null ? !baFileType.equals(baMail.baFileType) : baMail.baFileType != null) return false;
        if (baQuality != null ? !baQuality.equals(baMail.baQuality) : baMail.baQuality != null) return false;

        return true;
    }

    /**
     * Matches the stored string exactly, with case counting. Example: stored grayscale gives
     * GrayScale, while Grayscale, any unlisted text or null returns defaultValue.
     */
    public ColorType getColor(ColorType defaultValue) {
        if (null != baColor) {
            for (ColorType colorType : ColorType.values()) {
                if (baColor.equals(colorType.getValue())) {
                    return colorType;
                }
            }
        }
        return defaultValue;
    }

    public FileType getFileType(FileType defaultValue) {
        if (null != baFileType) {
            for (FileType fileType : FileType.values()) {
                if (baFileType.equals(fileType.getValue())) {
                    return fileType;
                }
            }
        }
        return defaultValue;
    }

    /**
     * UNKNOWN from the lookup, whether the quality is missing or unrecognised, is replaced by
     * defaultValue.
     */
    public QualityType getQuality(QualityType defaultValue) {
        final QualityType qualityType = QualityType.valueOf(baQuality);
        return qualityType != QualityType.UNKNOWN ? qualityType : defaultValue;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (baColor != null ? baColor.hashCode() : 0);
        result = 31 * result + (baFileType != null ? baFileType.hashCode() : 0);
        result = 31 * result + (baQuality != null ? baQuality.hashCode() : 0);
        return result;
    }

    /**
     * The argument must be non-null, and passing UNKNOWN stores null, which removes the color.
     */
    public BaMail setColor(ColorType colorType) {
        this.baColor = colorType.getValue();
        return this;
    }

    public BaMail setFileType(FileType fileType) {
        this.baFileType = fileType.getValue();
        return this;
    }

    public BaMail setQuality(QualityType qualityType) {
        this.baQuality = qualityType.createBaQuality();
        return this;
    }
}
