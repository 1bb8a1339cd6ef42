/*
 * Static entry points for history and bookmarks, each passing the call to the shared
 * HistoryBookmarkDatabase obtained from a Context. Saving a favicon joins both sides: the database
 * supplies an icon key, the bitmap is written to a PNG cache file named from that key, and the
 * file path goes back into the favicon column. closeDatabase releases the shared helper, and the
 * next call reopens it.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.TheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebHistoryStore {

    public static void closeDatabase() {
        HistoryBookmarkDatabase.releaseInstance();
    }

    private static File createIconFile(String entryKey) {
        // The key sets the file name, so key "bookmark_3" gives web_icon_bookmark_3.png.cache. An
        // old file of that name is deleted first, and null is returned if the delete or the
        // creation fails.
        String fileName = "web_icon_" + entryKey + ".png.cache";
        File icon = new File(TheDir.IconCache.getDir(), fileName);
        if (icon.exists()) {
            if (!icon.delete()) return null;
        }
        try {
            return icon.createNewFile() ? icon : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void clearHistory(Context context, boolean isBookmark) {
        HistoryBookmarkDatabase.getInstance(context).clearAll(isBookmark);
    }

    // Deletes the entry; a bookmark is first kept as pending so commitBookmark can restore it.
    public static void addEntry(Context context, String url, boolean bookmark) {
        if (bookmark) {
            HistoryBookmarkDatabase.getInstance(context).prepareBookmark(url);
        }
        HistoryBookmarkDatabase.getInstance(context).deleteEntry(url, bookmark);
    }

    public static boolean isBookmarked(Context context, String url) {
        return HistoryBookmarkDatabase.getInstance(context).isBookmarked(url);
    }

    /**
     * The returned cursor may be null, and the caller must close it; orderBy reaches the database
     * as the row limit.
     */
    public static Cursor queryEntries(Context context, boolean isBookmark, String orderBy) {
        return HistoryBookmarkDatabase.getInstance(context).queryEntries(isBookmark, orderBy);
    }

    public static boolean commitBookmark(Context context) {
        return HistoryBookmarkDatabase.getInstance(context).commitPendingBookmark();
    }

    /**
     * Returns the file path to store, or null when the bitmap is null, the file cannot be created
     * or the stream cannot be opened. PNG output is lossless, so quality 100 has no effect.
     */
    private static String saveIcon(Bitmap icon, String key) {
        if (icon == null) {
            return null;
        }
        File f;
        String dbKey = null;
        FileOutputStream out = null;
        try {
            f = createIconFile(key);
            if (f == null) {
                return null;
            }
            out = new FileOutputStream(f);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            dbKey = f.getPath();
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return dbKey;
    }

    public static void saveEntry(Context context, String url, String title, boolean isBookmark) {
        HistoryBookmarkDatabase.getInstance(context).saveEntry(url, title, isBookmark);
    }

    public static void saveFavicon(Context context, String url, Bitmap bitmap) {
        HistoryBookmarkDatabase dbInstance = HistoryBookmarkDatabase.getInstance(context);
        // The icon key is read before saving, so the file name follows the URL's history or
        // bookmark id. A null path from saveIcon still reaches saveFavicon and is written into the
        // column.
        dbInstance.saveFavicon(url, saveIcon(bitmap, dbInstance.getIconKey(url)));
    }
}
