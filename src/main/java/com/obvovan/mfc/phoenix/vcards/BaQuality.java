/*
 * Maps a quality element: the ba:unit attribute to unit and the element's text to type. The
 * constants are the texts these fields take, the dpi unit and the level or dpi values; e.g. new
 * BaQuality(QUALITYUNIT_DPI, QUALITYTYPE_DPI_300) describes 300 dpi. equals and hashCode cover
 * both fields.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * Scan quality of an e-mail entry: a level name, or a resolution with the dpi unit.
 */
public class BaQuality extends XmlBase {
    public static final String QUALITYUNIT_DPI = "dpi";
    public static final String QUALITYTYPE_STD = "standard";
    public static final String QUALITYTYPE_FINE = "fine";
    public static final String QUALITYTYPE_SUPER_FINE = "super-fine";
    public static final String QUALITYTYPE_PHOTO = "photo";
    public static final String QUALITYTYPE_AUTO = "auto";
    public static final String QUALITYTYPE_DPI_100 = "100";
    public static final String QUALITYTYPE_DPI_200 = "200";
    public static final String QUALITYTYPE_DPI_300 = "300";
    public static final String QUALITYTYPE_DPI_600 = "600";

    @Key("@ba:unit")
    private String unit;

    /**
     * text() binds the element's character content rather than a child element.
     */
    @Key("text()")
    private String type;

    public BaQuality() {
    }

    public BaQuality(String unit, String type) {
        this.unit = unit;
        this.type = type;
    }

    /**
     * Gives the caller's fallback when the attribute was absent, e.g. getUnit(QUALITYUNIT_DPI)
     * returns "dpi" for a value with no unit.
     */
    public String getUnit(String defaultValue) {
        return unit != null ? unit : defaultValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaQuality)) return false;
        if (!super.equals(o)) return false;
        BaQuality that = (BaQuality) o;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
