/*
 * Holds one mutable section object per kind of usage-log entry, each created with the model and
 * reached through a final public field. Callers fill a section by setting its fields in place. The
 * references can't be swapped, so code that holds a section keeps seeing the one this model logs.
 * Nested sections such as common.function are themselves LoggerModelBase values.
 */
package com.obvovan.mfc.brprint.bflog.models;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;
import com.obvovan.mfc.brprint.bflog.models.base.MappableArrayList;
import com.obvovan.mfc.brprint.bflog.models.elements.FileInfo;
import com.obvovan.mfc.brprint.bflog.models.elements.PDFConvertInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the usage log, one section per kind of entry; each section is sent flattened by
 * LoggerModelBase.toMap (e.g. "printing.copies" = "2").
 */
public class BfLogModel {

    /**
     * Groups the function, menu and device sections, which are filled independently of each other.
     */
    public final Common common = new Common();
    public final Printing printing = new Printing();
    public final Scanning scanning = new Scanning();
    /**
     * loading and saving share the Files type but are separate instances, so a file added to one
     * list does not appear in the other.
     */
    public final Files loading = new Files();
    public final Files saving = new Files();
    public final PDFConvertInfo pdf = new PDFConvertInfo();
    public final FirmUpdate firmUpdate = new FirmUpdate();
    public final Status status = new Status();
    public final TeaserPage teaserPage = new TeaserPage();

    public static class Common extends LoggerModelBase {
        public final Function function = new Function();
        public final Menu menu = new Menu();
        public final Device device = new Device();
    }

    public static class Function extends LoggerModelBase {
        public String functionId;
        public String callerId;
        /**
         * Free-form extra key/value pairs. The map is final, so callers put entries into it rather
         * than assign a new map.
         */
        public final Map<String, String> params = new HashMap<>();
    }

    public static class Menu extends LoggerModelBase {
        public String menuId;
        public String selectedItemId;
        public final Map<String, String> params = new HashMap<>();
    }

    public static class Device extends LoggerModelBase {
        public String name;
        public String serialNo;
        public String macAddress;
        public String connectionType;
    }

    public static class Printing extends LoggerModelBase {
        public String paperSize;
        public String mediaType;
        public String duplex;
        public String colorType;
        /**
         * int fields start at 0 when never set, while the String fields start null, so an unset
         * count can't be told from a real zero.
         */
        public int copies;
        public int pages;
        public String inputTray;
        public String outputTray;
        public String useStdTrayWhenFull;
    }

    public static class Scanning extends LoggerModelBase {
        public String scanId;
        public String equipment;
        public String size;
        public String colorType;
        public int count;
        public final FileInfo fileInfo = new FileInfo();
    }

    public static class Files extends LoggerModelBase {
        public final MappableArrayList<FileInfo> file = new MappableArrayList<>();
    }

    public static class FirmUpdate extends LoggerModelBase {
        public String currentVersion;
        public String latestVersion;
    }

    public static class Status extends LoggerModelBase {
        public String openShowCartoridgeType;
    }

    public static class TeaserPage extends LoggerModelBase {
        public String teaserPageButton;
    }
}
