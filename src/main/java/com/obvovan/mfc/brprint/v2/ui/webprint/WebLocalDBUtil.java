/*
 * Static entry points that route web history and bookmark operations to the shared
 * WebLocalDBHelper. Deleting a bookmark first caches it so restoreBookmarkData can undo the
 * delete. Favicons are written as PNG files named after the row id that queryIDInTable returns,
 * and the file path is stored in every table that holds the URL.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.TheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebLocalDBUtil {

    /**
     * Returns null when there is no bitmap or the file cannot be made. PNG is lossless, so the
     * quality value of 100 has no effect on the output.
     */
    private static String saveFaviconToFile(Bitmap favicon, String id) {
        String faviconPath = null;
        if (favicon == null) {
            return null;
        }
        FileOutputStream output = null;
        try {
            File faviconFile = createFileFromUrl(id);
            if (faviconFile != null) {
                output = new FileOutputStream(faviconFile);
                favicon.compress(Bitmap.CompressFormat.PNG, 100, output);
                faviconPath = faviconFile.getPath();
            }
        } catch (IOException ignore) {
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException ignore) {
                }
            }
        }
        return faviconPath;
    }

    public static Cursor queryFromDB(Context context, boolean isBookmark, String limit) {
        return WebLocalDBHelper.getInstance(context).queryWebData(isBookmark, limit);
    }

    public static void deleteFromDB(Context context, String url, boolean isBookmark) {
        // Only bookmark deletes are cached for undo, and the cache must be filled before the row
        // is removed.
        if (isBookmark) {
            WebLocalDBHelper.getInstance(context).saveCacheBookmarkByUrl(url);
        }
        WebLocalDBHelper.getInstance(context).delete(url, isBookmark);
    }

    public static void deleteAllFromDB(Context context, boolean isBookmark) {
        WebLocalDBHelper.getInstance(context).deleteAll(isBookmark);
    }

    public static boolean isBookmarkExists(Context context, String url) {
        return WebLocalDBHelper.getInstance(context).isBookmarkExists(url);
    }

    public static void updateDB(Context context, String url, String name, boolean isBookmark) {
        WebLocalDBHelper.getInstance(context).updateOrInsert(url, name, isBookmark);
    }

    public static void updateHistoryFavicon(Context context, String url, Bitmap favicon) {
        WebLocalDBHelper webLocalDBHelper = WebLocalDBHelper.getInstance(context);
        // The id, such as "12" or "bookmark_7", names the icon file. If saving fails, the null
        // path is still written, which sets the stored favicon column to null.
        webLocalDBHelper.updateFavicon(url, saveFaviconToFile(favicon, webLocalDBHelper.queryIDInTable(url)));
    }

    public static boolean restoreBookmarkData(Context context) {
        return WebLocalDBHelper.getInstance(context).restoreCacheBookmark();
    }

    public static void closeDB() {
        WebLocalDBHelper.closeDBHelper();
    }

    /**
     * An existing file of the same name is deleted first, so a new icon replaces the old one. For
     * id "12" the file is web_icon_12.png.cache in TheDir.IconCache. It returns null when the
     * delete or the create fails.
     */
    private static File createFileFromUrl(String id) {
        String name = "web_icon_" + id + ".png.cache";
        File destFile = new File(TheDir.IconCache.getDir(), name);
        if (destFile.exists()) {
            if (!destFile.delete()) {
                return null;
            }
        }
        try {
            return destFile.createNewFile() ? destFile : null;
        } catch (IOException e) {
            return null;
        }
    }
}
