/*
 * Static lookup tables between file extensions, MIME types and integer type codes for the
 * supported document formats, plus a helper that extracts the extension from a file name. The
 * tables are built once in static initializers and wrapped as unmodifiable, so any put on them
 * throws UnsupportedOperationException. A typical path is file name to extension via
 * getMimeTypeFromName, then extension to MIME type via EXTENSION_TO_MIME.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.Activity;

import com.obvovan.mfc.brprint.TemplateFormatter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MimeTypes {

    public static final Map<String, String> EXTENSION_TO_MIME;
    /**
     * Inverse of EXTENSION_TO_MIME, filled separately, so adding a format means adding it here
     * too, and to MIME_TO_TYPE_CODE if it needs a code.
     */
    public static final Map<String, String> MIME_TO_EXTENSION;
    public static final Set<String> EXCEL_MIME_TYPES;
    /**
     * The legacy and OpenXML types of one family share a code; for example application/msword and
     * the wordprocessingml type both map to 7, so callers treat them alike.
     */
    public static final Map<String, Integer> MIME_TO_TYPE_CODE;

    static {
        Map<String, String> map = new HashMap<>();
        map.put(".txt", "text/plain");
        map.put(".pdf", "application/pdf");
        map.put(".doc", "application/msword");
        map.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        map.put(".xls", "application/vnd.ms-excel");
        map.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        map.put(".ppt", "application/vnd.ms-powerpoint");
        map.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        EXTENSION_TO_MIME = Collections.unmodifiableMap(map);
    }

    static {
        Map<String, String> map = new HashMap<>();
        map.put("text/plain", ".txt");
        map.put("application/pdf", ".pdf");
        map.put("application/msword", ".doc");
        map.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        map.put("application/vnd.ms-excel", ".xls");
        map.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        map.put("application/vnd.ms-powerpoint", ".ppt");
        map.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        MIME_TO_EXTENSION = Collections.unmodifiableMap(map);
    }

    static {
        Map<String, Integer> map = new HashMap<>();

        map.put("text/plain", 4);
        map.put("application/pdf", 1);
        map.put("application/msword", 7);
        map.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", 7);
        map.put("application/vnd.ms-excel", 8);
        map.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 8);
        map.put("application/vnd.ms-powerpoint", 9);
        map.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", 9);

        MIME_TO_TYPE_CODE = Collections.unmodifiableMap(map);
    }

    static {
        // Holds the same two spreadsheet types that map to 8 in MIME_TO_TYPE_CODE.
        Set<String> set = new HashSet<>();

        set.add("application/vnd.ms-excel");
        set.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        EXCEL_MIME_TYPES = Collections.unmodifiableSet(set);
    }

    /**
     * Returns the name's extension with its dot, in lower case (a key of EXTENSION_TO_MIME), or
     * null for a null name or a name without a dot.
     */
    public static String getMimeTypeFromName(String name) {
        if (name == null) {
            return null;
        }

        // e.g. "abc.def.xyz.ext"
        int extPoint = name.lastIndexOf('.');
        // For "archive.tar.gz" only ".gz" is returned, and for "notes." the result is just ".".
        if (extPoint < 0) {
            return null;
        }

        // The dot is kept because the keys of EXTENSION_TO_MIME include it, such as ".pdf".
        String ext = name.substring(extPoint);
        return TemplateFormatter.toLowerLocale(ext);
    }

    private static WeakReference<Activity> currentActivity = null;
    private static WeakReference<Runnable> pendingRunnable = null;
}
