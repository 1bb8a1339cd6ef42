/*
 * Static lookup tables for office document conversion, filled once by the static initializer when
 * the class loads. Three maps key six Word, Excel and PowerPoint MIME types (legacy and OpenXML
 * forms) to an application name and to key names for a size limit and a page limit. Two maps
 * translate between MediaSize ordinals and ExcelPrintSettingPageSize values in both directions.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import android.annotation.SuppressLint;

import com.obvovan.sdk.common.device.MediaSize;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

class DefLocal  {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Both MIME forms of each format map to the same name; any other MIME type, such as a PDF one,
     * returns null.
     */
    public static final Map<String, String> MIME_TO_APP_NAME = new HashMap<>();

    /**
     * Values are key names such as "wordMaxSize", not sizes; the keys match MIME_TO_APP_NAME
     * exactly.
     */
    public static final Map<String, String> MIME_TO_MAX_SIZE;

    /**
     * Same six MIME keys as MIME_TO_MAX_SIZE, each mapping to a page-limit key name like
     * "excelMaxPage".
     */
    public static final Map<String, String> MIME_TO_MAX_PAGE;

    /**
     * Keyed by MediaSize ordinal, so lookups pass an int such as MediaSize.A4.ordinal(); a size
     * outside the seven stored ones, Undefined included, returns null here, unlike the reverse
     * map.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, ExcelPrintSettingPageSize> MEDIA_SIZE_TO_PAGE_SIZE = new HashMap<>();

    public static final Map<ExcelPrintSettingPageSize, Integer> PAGE_SIZE_TO_MEDIA_SIZE;

    static {
        MIME_TO_APP_NAME.put("application/msword",        "word");
        MIME_TO_APP_NAME.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "word");
        MIME_TO_APP_NAME.put("application/vnd.ms-excel",  "excel");
        MIME_TO_APP_NAME.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excel");
        MIME_TO_APP_NAME.put("application/vnd.ms-powerpoint", "powerpoint");
        MIME_TO_APP_NAME.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "powerpoint");

        MIME_TO_MAX_SIZE = new HashMap<>();
        MIME_TO_MAX_SIZE.put("application/msword",        "wordMaxSize");
        MIME_TO_MAX_SIZE.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "wordMaxSize");
        MIME_TO_MAX_SIZE.put("application/vnd.ms-excel",  "excelMaxSize");
        MIME_TO_MAX_SIZE.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excelMaxSize");
        MIME_TO_MAX_SIZE.put("application/vnd.ms-powerpoint", "powerpointMaxSize");
        MIME_TO_MAX_SIZE.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "powerpointMaxSize");

        MIME_TO_MAX_PAGE = new HashMap<>();
        MIME_TO_MAX_PAGE.put("application/msword",        "wordMaxPage");
        MIME_TO_MAX_PAGE.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "wordMaxPage");
        MIME_TO_MAX_PAGE.put("application/vnd.ms-excel",  "excelMaxPage");
        MIME_TO_MAX_PAGE.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excelMaxPage");
        MIME_TO_MAX_PAGE.put("application/vnd.ms-powerpoint", "powerpointMaxPage");
        MIME_TO_MAX_PAGE.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "powerpointMaxPage");

        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.Letter.ordinal(),     ExcelPrintSettingPageSize.xlPaperLetter);
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.A4.ordinal(),         ExcelPrintSettingPageSize.xlPaperA4);
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.Legal.ordinal(),      ExcelPrintSettingPageSize.xlPaperLegal);
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.A3.ordinal(),         ExcelPrintSettingPageSize.xlPaperA3);
        // Ledger pairs with xlPaperTabloid, and the reverse map holds the same pair, so a round
        // trip from Ledger returns Ledger.
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.Ledger.ordinal(),     ExcelPrintSettingPageSize.xlPaperTabloid);
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.B4.ordinal(),         ExcelPrintSettingPageSize.xlPaperB4);
        MEDIA_SIZE_TO_PAGE_SIZE.put(MediaSize.B5.ordinal(),         ExcelPrintSettingPageSize.xlPaperB5);

        // Unknown page sizes map to MediaSize.Undefined.
        PAGE_SIZE_TO_MEDIA_SIZE = new HashMap<ExcelPrintSettingPageSize, Integer>() {
            // Only get is overridden, so containsKey, size and iteration still see just the seven
            // stored entries.
            @Override
            public Integer get(Object key) {
                // For example get(xlPaperB5) returns MediaSize.B5.ordinal(), while get(null) or a
                // page size never put returns MediaSize.Undefined.ordinal().
                return key != null && super.containsKey(key) ? super.get(key) : MediaSize.Undefined.ordinal();
            }
        };
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperLetter,    MediaSize.Letter.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperA4,        MediaSize.A4.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperLegal,     MediaSize.Legal.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperA3,        MediaSize.A3.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperTabloid,   MediaSize.Ledger.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperB4,        MediaSize.B4.ordinal());
        PAGE_SIZE_TO_MEDIA_SIZE.put(ExcelPrintSettingPageSize.xlPaperB5,        MediaSize.B5.ordinal());
    }
}
