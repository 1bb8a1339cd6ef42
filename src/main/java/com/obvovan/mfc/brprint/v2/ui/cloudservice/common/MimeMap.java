package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extension and MIME tables of the cloud-storage screens: the office types of MimeTypes plus the
 * images, Evernote notes (".note") and the Google Docs types, which are downloaded as PDF.
 * Extensions carry their leading dot and are lower case.
 */
public class MimeMap {

    public static final Map<String, String> EXTENSION_TO_MIME;

    public static final Map<String, String> MIME_TO_EXTENSION;

    static {
        // MimeTypes' table is copied first, so the puts below add to it and replace any entry with
        // the same key.
        Map<String, String> map = new HashMap<>(MimeTypes.EXTENSION_TO_MIME);
        map.put(".jpg", "image/jpeg");
        map.put(".jpeg", "image/jpeg");
        map.put(".png", "image/png");
        map.put(".bmp", "image/bmp");
        map.put(".gif", "image/gif");
        map.put(".tif", "image/tiff");
        map.put(".tiff", "image/tiff");
        map.put(".note", "evernote/note");
        EXTENSION_TO_MIME = Collections.unmodifiableMap(map);
    }

    static {
        Map<String, String> map = new HashMap<>(MimeTypes.MIME_TO_EXTENSION);
        // This table is not the inverse of the one above. ".jpeg" and ".tiff" read as image/jpeg
        // and image/tiff, but those types give ".jpg" and ".tif". image/x-ms-bmp and the three
        // Google types have no extension that leads back to them.
        map.put("image/jpeg", ".jpg");
        map.put("image/png", ".png");
        map.put("image/bmp", ".bmp");
        map.put("image/x-ms-bmp", ".bmp");
        map.put("image/gif", ".gif");
        map.put("image/tiff", ".tif");
        map.put("evernote/note", ".note");
        map.put("application/vnd.google-apps.document", ".pdf");
        map.put("application/vnd.google-apps.spreadsheet", ".pdf");
        map.put("application/vnd.google-apps.presentation", ".pdf");
        MIME_TO_EXTENSION = Collections.unmodifiableMap(map);
    }

    /**
     * The text from the last dot on, lower case ("a.b.PDF" gives ".pdf"); null for a null name or
     * one without a dot.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        // For "a.tar.gz" the result is ".gz". A name ending in a dot gives ".". A dot in a folder
        // part counts too: "v1.0/file" gives ".0/file".
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        // Locale.US keeps the lower casing the same whatever the device language is.
        return name.substring(index).toLowerCase(Locale.US);
    }

    /**
     * The MIME type of the name's extension, or null when the extension is missing or unknown.
     */
    public static String lookup(String name) {
        String extension = getExtension(name);
        // An extension missing from the table also gives null.
        return extension == null ? null : EXTENSION_TO_MIME.get(extension);
    }

    public static void logName(String name) {
        AppLog.debug(MimeMap.class.getSimpleName(), name);
    }
}
