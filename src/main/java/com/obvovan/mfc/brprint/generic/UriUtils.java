/*
 * Accepts a Uri only if it uses the content scheme and its path has no parent-directory segment
 * between separators. The file scheme and every other scheme are rejected.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

/**
 * 解析Uri时检查uri的安全性，以防止路径穿越攻击。
 */
public class UriUtils {

    /**
     * A null, empty or scheme-less Uri is rejected. For content Uris, File.separator is "/" on
     * Android, so the path "/a/../b" contains "/../" and is rejected, while "/a/b" passes.
     */
    public static boolean isSafeUri(Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || uri.getScheme().isEmpty()) {
            return false;
        }
        String pathSegmentSeparator = File.separator;
        switch (scheme) {
            case ContentResolver.SCHEME_CONTENT:
                if (uri.getPath() == null) {
                    return false;
                }
                return !uri.getPath().contains(pathSegmentSeparator + ".." + pathSegmentSeparator);
            case ContentResolver.SCHEME_FILE:
            default:
                return false;
        }
    }

}
