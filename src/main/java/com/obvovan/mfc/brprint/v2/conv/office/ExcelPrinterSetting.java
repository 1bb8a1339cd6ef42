/*
 * Holds one sheet's print settings for a spreadsheet conversion. parse reads them from a JSON
 * object and toJSON writes them back. toXmlPropertySetting renders the same fields as an
 * ExcelSheet block of PropertySetting lines. Integer fields still holding RC_UNKNOWN and a null
 * page size are left out of the XML. Lombok @Data generates the accessors, equals and hashCode,
 * while toString and the cloning methods are written out by hand.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import com.obvovan.mfc.gcp.descriptor.CDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Data
public class ExcelPrinterSetting implements Cloneable, Serializable {
    public static final String JSONKEY_SETTINGLIST = "ExcelPrinterSettingList";
    private static final String JSONKEY_PAGECOUNT = "PageCount";
    private static final String JSONKEY_SHEETENABLED = "SheetEnabled";
    private static final String JSONKEY_SCALINGRANGES= "ScalingRanges";
    private static final String JSONKEY_PAGECOUNTRANGE = "PageCountRange";
    private static final String JSONKEY_PAGEORIENTATION = "PageOrientation";
    private static final String JSONKEY_SHEETNAME = "SheetName";
    private static final String JSONKEY_SCALINGPAGEX= "ScalingPageX";
    private static final String JSONKEY_SCALINGPAGEY= "ScalingPageY";
    private static final String JSONKEY_SCALINGMODE = "ScalingMode";
    private static final String JSONKEY_PAPERSIZE = "PaperSize";

    /**
     * Marker for an integer setting that was never supplied: parse uses it as the default and
     * toXmlPropertySetting skips any field still equal to it.
     */
    public static final int RC_UNKNOWN = -1;

    // MAX_PAGES is max range of page count (maximum value of 16 bit signed integer)
    public static final int MAX_PAGES = 32767;

    public static final int SCALING_MODE_PERCENT = 0;
    public static final int SCALING_MODE_PAGES  = 1;
    public static final int NO_SCALING_PERCENT = 100;
    public static final int PAPER_SIZE_SUPPORTED = RC_UNKNOWN;
    private int pageCount = RC_UNKNOWN;
    private boolean sheetEnabled = false;
    private int scalingRanges = RC_UNKNOWN;
    private String pageCountRange = null;
    private int pageOrientation = RC_UNKNOWN;
    private String sheetName = null;
    private int scalingPageX = RC_UNKNOWN;
    private int scalingPageY = RC_UNKNOWN;
    private int scalingMode  = RC_UNKNOWN;
    private ExcelPrintSettingPageSize pageSize = null;

    private static final String TOXML_CRLF = "\n";

    /**
     * Always writes exactly one line, with the boolean wrapped in literal quote characters inside
     * the element text, and returns the same buffer it was given so the caller can keep appending.
     */
    private StringBuffer addExcelPrintSettingSheetEnabled(StringBuffer buffer) {
        if (this.sheetEnabled) {
            buffer.append("<PropertySetting Name =\"ExcelPrintSettingSheetEnabled\">\"true\"</PropertySetting>");
            buffer.append(TOXML_CRLF);
        } else {
            buffer.append("<PropertySetting Name =\"ExcelPrintSettingSheetEnabled\">\"false\"</PropertySetting>");
            buffer.append(TOXML_CRLF);
        }
        return buffer;
    }

    /**
     * Every key is optional: a missing integer becomes RC_UNKNOWN, a missing flag false and a
     * missing string null. The paper size text goes through ExcelPrintSettingPageSize.fromString
     * with null as the fallback argument.
     */
    public static ExcelPrinterSetting parse(JSONObject json) {
        ExcelPrinterSetting s = new ExcelPrinterSetting();
        s.pageCount = json.optInt(JSONKEY_PAGECOUNT, RC_UNKNOWN);
        s.sheetEnabled = json.optBoolean(JSONKEY_SHEETENABLED, false);
        s.scalingRanges = json.optInt(JSONKEY_SCALINGRANGES, RC_UNKNOWN);
        s.pageCountRange = json.optString(JSONKEY_PAGECOUNTRANGE, null);
        s.pageOrientation = json.optInt(JSONKEY_PAGEORIENTATION, RC_UNKNOWN);
        s.sheetName = json.optString(JSONKEY_SHEETNAME, null);
        s.scalingPageX = json.optInt(JSONKEY_SCALINGPAGEX, RC_UNKNOWN);
        s.scalingPageY = json.optInt(JSONKEY_SCALINGPAGEY, RC_UNKNOWN);
        s.scalingMode = json.optInt(JSONKEY_SCALINGMODE, RC_UNKNOWN);
        s.pageSize = ExcelPrintSettingPageSize.fromString(json.optString(JSONKEY_PAPERSIZE, null), null);
        return s;
    }

    /**
     * Keeps list order, and turns a checked JSONException from any element into an unchecked
     * RuntimeException so callers need no try block.
     */
    public static JSONArray toJSONArray(List<ExcelPrinterSetting> list) {
        JSONArray array = new JSONArray();
        try {
            for (ExcelPrinterSetting item : list) {
                array.put(item.toJSON());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return array;
    }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped a second time, e.g. "A&<B" becomes "A&amp;&lt;B". A null value would throw, so
     * callers test for null first.
     */
    private static String escapeXmlAttribute(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Splits the range text on "-" and parses the first token, e.g. "3-7" gives 3. A single number
     * such as "5" yields one token and returns RC_UNKNOWN. Text like "x-7" or "-3" (whose first
     * token is empty) fails parsing and also returns RC_UNKNOWN.
     */
    public int getPageCountRangeStart() {
        if (this.pageCountRange == null)
            return RC_UNKNOWN;

        String[] rangeTokens = this.pageCountRange.split("-");
        if (rangeTokens.length < 2 || rangeTokens[0] == null)
            return RC_UNKNOWN;

        try {
            return Integer.parseInt(rangeTokens[0]);
        } catch (NumberFormatException ignored) {
            return RC_UNKNOWN;
        }
    }

    public CDD.PageOrientation.Type getPageOrientationType() {
        // 2 means landscape, anything else is treated as portrait
        if (this.pageOrientation != 2) {
            return CDD.PageOrientation.Type.PORTRAIT;
        }
        return CDD.PageOrientation.Type.LANDSCAPE;
    }

    /**
     * Stores 2 for landscape and 1 for portrait, so getPageOrientationType maps the value back to
     * the same type. Any other enum constant leaves the field unchanged, and a null argument
     * throws from the switch.
     */
    public void setPageOrientation(CDD.PageOrientation.Type typeOrientation) {
        switch (typeOrientation) {
            case LANDSCAPE:
                this.pageOrientation = 2;
                break;
            case PORTRAIT:
                this.pageOrientation = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "ExcelPrinterSetting(pageCount=" + this.pageCount + ", sheetEnabled=" + this.sheetEnabled + ", scalingRanges=" + this.scalingRanges + ", pageCountRange=" + this.pageCountRange + ", pageOrientation=" + this.pageOrientation + ", sheetName=" + this.sheetName + ", scalingPageX=" + this.scalingPageX + ", scalingPageY=" + this.scalingPageY + ", scalingMode=" + this.scalingMode + ", pageSize=" + this.pageSize + ")";
    }

    /**
     * Writes every integer key even when it is RC_UNKNOWN. In org.json, putting a null value
     * removes the key, so a null range, sheet name or page size is left out and parse later
     * restores the null default.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSONKEY_PAGECOUNT, this.pageCount);
        json.put(JSONKEY_SHEETENABLED, this.sheetEnabled);
        json.put(JSONKEY_SCALINGRANGES, this.scalingRanges);
        json.put(JSONKEY_PAGECOUNTRANGE, this.pageCountRange);
        json.put(JSONKEY_PAGEORIENTATION, this.pageOrientation);
        json.put(JSONKEY_SHEETNAME, this.sheetName);
        json.put(JSONKEY_SCALINGPAGEX, this.scalingPageX);
        json.put(JSONKEY_SCALINGPAGEY, this.scalingPageY);
        json.put(JSONKEY_SCALINGMODE, this.scalingMode);
        json.put(JSONKEY_PAPERSIZE, this.pageSize == null ? null : this.pageSize.toString());
        return json;
    }

    public String toXmlPropertySetting() {
        StringBuffer xmlPropertySetting = new StringBuffer();
        // A missing sheet name is written as the text "(null)". Only the name is escaped, since it
        // is the one free-text value placed inside an attribute.
        xmlPropertySetting.append("<ExcelSheet Name=\"").append(this.sheetName == null ? "(null)" : escapeXmlAttribute(this.sheetName)).append("\">").toString();
        xmlPropertySetting.append(TOXML_CRLF);
        xmlPropertySetting = addExcelPrintSettingSheetEnabled (xmlPropertySetting);

        // The optional properties follow in a fixed order, and each is emitted only when its field
        // is not RC_UNKNOWN.
        if (this.scalingMode != RC_UNKNOWN) {
            xmlPropertySetting.append("<PropertySetting Name =\"ExcelPrintSettingScalingMode\">" + this.scalingMode + "</PropertySetting>" + TOXML_CRLF);
        }
        if (this.scalingRanges != RC_UNKNOWN) {
            xmlPropertySetting.append("<PropertySetting Name =\"ExcelPrintSettingScalingRanges\">" + this.scalingRanges + "</PropertySetting>" + TOXML_CRLF);
        }
        if (this.scalingPageX != RC_UNKNOWN) {
            xmlPropertySetting.append("<PropertySetting Name =\"ExcelPrintSettingScalingPageX\">" + this.scalingPageX + "</PropertySetting>" + TOXML_CRLF);
        }
        if (this.scalingPageY != RC_UNKNOWN) {
            xmlPropertySetting.append("<PropertySetting Name =\"ExcelPrintSettingScalingPageY\">" + this.scalingPageY + "</PropertySetting>" + TOXML_CRLF);
        }

        if (this.pageOrientation != RC_UNKNOWN) {
            xmlPropertySetting.append("<PropertySetting Name = \"ExcelPrintSettingPageOrientation\">" + this.pageOrientation + "</PropertySetting>" + TOXML_CRLF);
        }

        if(this.pageSize != null) {
            // As with the sheet-enabled line, the value is wrapped in literal quote characters.
            xmlPropertySetting.append("<PropertySetting Name = \"ExcelPrintSettingPageSize\">" + "\"" + this.pageSize.toString() + "\"" + "</PropertySetting>" + TOXML_CRLF);
        }

        xmlPropertySetting.append("</ExcelSheet>").append(TOXML_CRLF);

        return xmlPropertySetting.toString();
    }

    @Override
    public ExcelPrinterSetting clone() {
        try {
            return (ExcelPrinterSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Builds a new ArrayList holding a clone of each element in order. A null list, or a null
     * element, throws NullPointerException.
     */
    public static List<ExcelPrinterSetting> clone(List<ExcelPrinterSetting> list) {
        List<ExcelPrinterSetting> cloneList = new ArrayList<>();
        for(ExcelPrinterSetting item : list) {
            cloneList.add(item.clone());
        }
        return cloneList;
    }

}
