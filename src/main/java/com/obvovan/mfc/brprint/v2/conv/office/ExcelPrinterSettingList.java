package com.obvovan.mfc.brprint.v2.conv.office;

import com.obvovan.mfc.gcp.descriptor.CDD;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The sheets of a spreadsheet with their print settings, as the office conversion service
 * analysed them; the enabled sheets are the ones converted. The fitting methods change the
 * settings in place and return this list.
 */
public class ExcelPrinterSettingList extends ArrayList<ExcelPrinterSetting> {

    private static final long serialVersionUID = 1L;

    /** Reads the service's "ExcelPrinterSettingList" array; entries that are not objects are skipped. */
    public static ExcelPrinterSettingList parse(JSONArray array) {
        ExcelPrinterSettingList list = new ExcelPrinterSettingList();
        for (int i = 0; i < array.length(); i++) {
            // Skipped entries shift the positions, so an index in this list may differ from the
            // index in the server's array.
            if (array.optJSONObject(i) != null) {
                list.add(ExcelPrinterSetting.parse(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /** A new list with the sheets whose enabled flag equals enabled. */
    public ExcelPrinterSettingList sublist(boolean enabled) {
        // The new list holds the same setting objects, so changes made through it also change this
        // list.
        ExcelPrinterSettingList list = new ExcelPrinterSettingList();
        for (ExcelPrinterSetting setting : this) {
            if (setting.isSheetEnabled() == enabled) {
                list.add(setting);
            }
        }
        return list;
    }

    public ExcelPrinterSettingList subListEnabled() {
        return sublist(true);
    }

    /** Sets the sheet at position to enable and every other sheet to disabled. */
    public ExcelPrinterSettingList selectEnableSheet(int position, boolean enable) {
        // A position outside 0 to size() - 1, or enable false, leaves every sheet disabled.
        for (int i = 0; i < size(); i++) {
            get(i).setSheetEnabled(i == position && enable);
        }
        return this;
    }

    /** The ExcelSheet elements of all sheets, for the conversion request. */
    public String toXmlPropertySetting() {
        // Sheets are appended in list order with no separator. An empty list gives an empty
        // string.
        StringBuilder xml = new StringBuilder();
        for (ExcelPrinterSetting setting : this) {
            xml.append(setting.toXmlPropertySetting());
        }
        return xml.toString();
    }

    /** Every sheet scaled to one page wide and one page tall. */
    public ExcelPrinterSettingList setToFitTo1x1Page(ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation) {
        return setToFit(pageSize, orientation, 1, 1);
    }

    /** Every sheet scaled to one page wide, as many pages tall as needed. */
    public ExcelPrinterSettingList setToFitTo1xNPage(ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation) {
        return setToFit(pageSize, orientation, 1, ExcelPrinterSetting.RC_UNKNOWN);
    }

    /** Every sheet scaled to one page tall, as many pages wide as needed. */
    public ExcelPrinterSettingList setToFitToNx1Page(ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation) {
        return setToFit(pageSize, orientation, ExcelPrinterSetting.RC_UNKNOWN, 1);
    }

    /** Every sheet printed at 100 %. */
    public ExcelPrinterSettingList setToNoFitting(ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation) {
        // Applies to every sheet, including disabled ones. The page counts are reset so that a fit
        // from an earlier call does not stay on the sheet.
        for (ExcelPrinterSetting setting : this) {
            setPage(setting, pageSize, orientation);
            setting.setScalingMode(ExcelPrinterSetting.SCALING_MODE_PERCENT);
            setting.setScalingRanges(ExcelPrinterSetting.NO_SCALING_PERCENT);
            setting.setScalingPageX(ExcelPrinterSetting.RC_UNKNOWN);
            setting.setScalingPageY(ExcelPrinterSetting.RC_UNKNOWN);
        }
        return this;
    }

    private ExcelPrinterSettingList setToFit(ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation,
                                             int pagesX, int pagesY) {
        for (ExcelPrinterSetting setting : this) {
            setPage(setting, pageSize, orientation);
            setting.setScalingMode(ExcelPrinterSetting.SCALING_MODE_PAGES);
            // In page mode the percentage is cleared, so only the page counts decide the scale.
            setting.setScalingRanges(ExcelPrinterSetting.RC_UNKNOWN);
            setting.setScalingPageX(pagesX);
            setting.setScalingPageY(pagesY);
        }
        return this;
    }

    /** A null page size or orientation leaves the sheet's own value. */
    private static void setPage(ExcelPrinterSetting setting, ExcelPrintSettingPageSize pageSize, CDD.PageOrientation.Type orientation) {
        if (pageSize != null) {
            setting.setPageSize(pageSize);
        }
        if (orientation != null) {
            setting.setPageOrientation(orientation);
        }
    }
}
