/*
 * Reads per-format conversion limits, maximum file size and maximum page count, from a JSON
 * capability object. Each of the six Office MIME types maps to a Word, Excel or PowerPoint key.
 * The getters look up that key in the JSON and fall back to the caller's value when the MIME type
 * or the key is absent.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import java.util.HashMap;
import java.util.Map;

import lombok.ToString;

import org.json.JSONObject;

import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;

@ToString
public class OfficeCapability implements ConvertCapability {

    /**
     * The legacy and OpenXML MIME types of each application share one key, so a Word 97 file and a
     * .docx file get the same limit.
     */
    private static final Map<String, String> maxSizeByMime = new HashMap<>();
    private static final Map<String, String> maxPageByMime = new HashMap<>();

    static {
        maxSizeByMime.put("application/msword", "wordMaxSize");
        maxSizeByMime.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "wordMaxSize");
        maxSizeByMime.put("application/vnd.ms-excel", "excelMaxSize");
        maxSizeByMime.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excelMaxSize");
        maxSizeByMime.put("application/vnd.ms-powerpoint", "powerpointMaxSize");
        maxSizeByMime.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "powerpointMaxSize");

        maxPageByMime.put("application/msword", "wordMaxPage");
        maxPageByMime.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "wordMaxPage");
        maxPageByMime.put("application/vnd.ms-excel", "excelMaxPage");
        maxPageByMime.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excelMaxPage");
        maxPageByMime.put("application/vnd.ms-powerpoint", "powerpointMaxPage");
        maxPageByMime.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "powerpointMaxPage");
    }

    private final JSONObject jsonObject;

    public OfficeCapability(final JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Unknown MIME types, null included, return fallback without reading the JSON. For a known
     * type, optLong also returns fallback if the key is missing or not numeric:
     * application/vnd.ms-excel with {"excelMaxSize":2000} gives 2000, and with {} gives fallback.
     */
    @Override
    public long getCapsSize(final long fallback, final String mime) {
        if (!maxSizeByMime.containsKey(mime)) {
            return fallback;
        }
        final String key = maxSizeByMime.get(mime);
        return jsonObject.optLong(key, fallback);
    }

    /**
     * Same lookup as getCapsSize, but on the page-count keys and with optInt.
     */
    public int getMaxPages(final int fallback, final String mime) {
        if (!maxPageByMime.containsKey(mime)) {
            return fallback;
        }
        final String key = maxPageByMime.get(mime);
        return jsonObject.optInt(key, fallback);
    }
}
