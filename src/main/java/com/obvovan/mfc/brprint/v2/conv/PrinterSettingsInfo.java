/*
 * Holds one conversion result: an id, a name settable after construction, and an
 * ExcelPrinterSettingList; the one-argument constructor supplies a newly constructed list.
 */
package com.obvovan.mfc.brprint.v2.conv;

import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;

import lombok.Getter;
import lombok.Setter;

/**
 * Data for conversion result.
 */
public class PrinterSettingsInfo {

    private @Getter @Setter String name;
    private @Getter int id;
    private @Getter ExcelPrinterSettingList settings;

    public PrinterSettingsInfo(int id, ExcelPrinterSettingList settings) {
        this.id = id;
        this.settings = settings;
    }

    public PrinterSettingsInfo(int id) {
        this(id, new ExcelPrinterSettingList());
    }
}
