/*
 * Keeps browsing history and bookmarks in two SQLite tables of identical shape, one row per URL,
 * through a single process-wide helper that getInstance creates and releaseInstance closes.
 * saveEntry updates the name and modify time of an existing URL row or inserts a new one,
 * queryEntries returns a cursor over a whole table, and saveFavicon writes an icon path into
 * whichever tables hold the URL. A removed bookmark can be restored: prepareBookmark copies its
 * row into pendingBookmark before deletion, and commitPendingBookmark inserts that copy again.
 * Database work runs under the instance's monitor, and nested lookups re-enter the same lock.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class HistoryBookmarkDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "web_history_bookmark.db";
    private static final int DB_VERSION = 1;

    private static final String BOOKMARK_TABLE = "bookmark_table";
    private static final String HISTORY_TABLE = "history_table";

    private static final String ID_KEY = "id";
    private static final String URL_KEY = "url";
    private static final String NAME_KEY = "name";
    private static final String FAVICON_KEY = "favicon";
    private static final String INSERT_KEY = "createdate";
    private static final String UPDATE_KEY = "modifydate";

    /**
     * Shared helper handed out by getInstance; null before the first request and again after
     * releaseInstance.
     */
    private static HistoryBookmarkDatabase instance = null;
    /**
     * Snapshot of a bookmark row taken by prepareBookmark, kept until commitPendingBookmark
     * inserts it.
     */
    private ContentValues pendingBookmark;

    /**
     * Returns the id of the first row matching url as a string, or "0" when no row matches or the
     * query throws; getIconKey treats "0" as not found and calls this while holding the monitor.
     */
    private String queryId(String tableName, String url) {
        String key = "0";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(tableName, new String[]{ID_KEY}, URL_KEY + "=?", new String[]{url}, null, null, null, null);
            if (c.moveToNext()) {
                key = c.getString(c.getColumnIndex(ID_KEY));
            }
            c.close();
        } catch (SQLiteException ignored) {
        }
        return key;
    }

    private HistoryBookmarkDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    public static synchronized HistoryBookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            // Built once from the first caller's context; contexts passed later are not used.
            instance = new HistoryBookmarkDatabase(context);
        }
        return instance;
    }

    /**
     * Stamps both createdate and modifydate with the current time in milliseconds; a -1 row id
     * from insert becomes false.
     */
    private boolean insertRecord(SQLiteDatabase db, String tableName, String url, String name) {
        ContentValues cv = new ContentValues();
        cv.put(URL_KEY, url);
        cv.put(NAME_KEY, name);
        cv.put(UPDATE_KEY, System.currentTimeMillis());
        cv.put(INSERT_KEY, System.currentTimeMillis());
        return db.insert(tableName, null, cv) != -1;
    }

    private boolean existsUrl(final String tableName, final String url) {
        try {
            synchronized (this) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query(tableName,
                        new String[]{ID_KEY},
                        URL_KEY + "=?",
                        new String[]{url},
                        null, null, null);
                // Any matching row counts, so duplicate URL rows still report true.
                boolean exist = cursor.getCount() != 0;
                cursor.close();
                return exist;
            }
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Leaves createdate and favicon untouched, so a revisit keeps the original insert time and
     * icon; every row with this url is changed.
     */
    private boolean updateRecord(SQLiteDatabase db, String tableName, String url, String name) {
        ContentValues cv = new ContentValues();
        cv.put(UPDATE_KEY, System.currentTimeMillis());
        cv.put(NAME_KEY, name);
        return db.update(tableName, cv, URL_KEY + "=?", new String[]{url}) != -1;
    }

    /**
     * A null dbKey stores NULL in the favicon column; SQLite errors are swallowed.
     */
    private void writeFavicon(String tableName, String url, String dbKey) {
        ContentValues cv = new ContentValues();
        cv.put(FAVICON_KEY, dbKey);
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.update(tableName, cv, URL_KEY + "=?", new String[]{url});
        } catch (SQLiteException ignored) {
        }
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Closes the open connection; the next getInstance builds a new helper.
            instance.close();
            instance = null;
        }
    }

    private boolean deleteByUrl(String table, String url) {
        try {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                // Removes every row with this url, including duplicates.
                return db.delete(table, URL_KEY + "=?", new String[]{url}) != -1;
            }
        } catch (SQLiteException e) {
            return false;
        }
    }

    public boolean isBookmarked(String url) {
        return existsUrl(BOOKMARK_TABLE, url);
    }

    /**
     * Prefers the history row id; a URL found only in bookmarks gets a prefixed key. For example,
     * history id 7 gives "7", bookmark id 3 alone gives "bookmark_3", and a URL in neither table
     * gives "bookmark_0". WebHistoryStore uses this key to name the icon cache file.
     */
    public String getIconKey(String url) {
        synchronized (this) {
            String key = queryId(HISTORY_TABLE, url);
            if (key.equals("0"))
                key = "bookmark_" + queryId(BOOKMARK_TABLE, url);
            return key;
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null on a SQLite error. The orderBy
     * argument fills the limit slot of query, so "20" returns at most twenty rows. Ordering is
     * fixed, newest first: history by modify time then URL, bookmarks by create time then modify
     * time.
     */
    public Cursor queryEntries(boolean isBookmark, String orderBy) {
        try {
            synchronized (this) {
                SQLiteDatabase db = getReadableDatabase();
                if (!isBookmark) {
                    // For History
                    return db.query(
                            HISTORY_TABLE,
                            new String[]{ID_KEY, URL_KEY, NAME_KEY, FAVICON_KEY, INSERT_KEY, UPDATE_KEY},
                            null,
                            null,
                            null, null,
                            UPDATE_KEY + " desc, " + URL_KEY + " desc",
                            orderBy);
                }
                // For Bookmark
                return db.query(
                        BOOKMARK_TABLE,
                        new String[]{ID_KEY, URL_KEY, NAME_KEY, FAVICON_KEY, INSERT_KEY, UPDATE_KEY},
                        null, null,
                        null, null,
                        INSERT_KEY + " desc, " + UPDATE_KEY + " desc",
                        orderBy);
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Inserts the snapshot only if no bookmark with that URL exists yet. The snapshot is cleared
     * only after an insert attempt, so when the URL is already bookmarked it stays pending and
     * false is returned. With nothing pending, the result is false.
     */
    public boolean commitPendingBookmark() {
        synchronized (this) {
            if (pendingBookmark != null) {
                SQLiteDatabase db = getReadableDatabase();
                if (!existsUrl(BOOKMARK_TABLE, pendingBookmark.getAsString(URL_KEY))) {
                    long id = db.insert(BOOKMARK_TABLE, null, pendingBookmark);
                    pendingBookmark = null;
                    return (id != -1);
                }
            }
            return false;
        }
    }

    /**
     * Copies the matching bookmark's name, favicon and both times but not its id, so a restore
     * gets a fresh id while keeping the original dates. If no row matches, any earlier snapshot is
     * kept.
     */
    public void prepareBookmark(String url) {
        synchronized (this) {
            Cursor cursor = getReadableDatabase().query(BOOKMARK_TABLE,
                    new String[]{NAME_KEY, FAVICON_KEY, UPDATE_KEY, INSERT_KEY},
                    URL_KEY + "=?", new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String oldName = cursor.getString(cursor.getColumnIndex(NAME_KEY));
                long updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_KEY));
                long insertTime = cursor.getLong(cursor.getColumnIndex(INSERT_KEY));
                String oldFavicon = cursor.getString(cursor.getColumnIndex(FAVICON_KEY));
                pendingBookmark = new ContentValues();
                pendingBookmark.put(URL_KEY, url);
                pendingBookmark.put(NAME_KEY, oldName);
                pendingBookmark.put(UPDATE_KEY, updateTime);
                pendingBookmark.put(INSERT_KEY, insertTime);
                pendingBookmark.put(FAVICON_KEY, oldFavicon);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks each table separately, so a URL present in both gets the same path in both.
     */
    public void saveFavicon(String url, String dbKey) {
        synchronized (this) {
            if (existsUrl(HISTORY_TABLE, url)) {
                writeFavicon(HISTORY_TABLE, url, dbKey);
            }
            if (existsUrl(BOOKMARK_TABLE, url)) {
                writeFavicon(BOOKMARK_TABLE, url, dbKey);
            }
        }
    }

    /**
     * Chooses the table by flag, then checks and writes under one lock so two concurrent callers
     * on this instance cannot both see the URL missing and insert it twice.
     */
    public boolean saveEntry(String url, String name, boolean isBookmark) {
        boolean result = false;
        String tableName = isBookmark ? BOOKMARK_TABLE : HISTORY_TABLE;
        try {
            synchronized (this) {
                SQLiteDatabase db = getReadableDatabase();
                if (existsUrl(tableName, url)) {
                    result = updateRecord(db, tableName, url, name);
                } else {
                    result = insertRecord(db, tableName, url, name);
                }
            }
        } catch (SQLiteException e) {
            return false;
        }
        return result;
    }

    public boolean deleteEntry(String url, boolean isBookmark) {
        boolean result;
        if (isBookmark) {
            result = deleteByUrl(BOOKMARK_TABLE, url);
        } else {
            result = deleteByUrl(HISTORY_TABLE, url);
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String command;
        // Columns are id, url, name, favicon, modifydate and createdate, with both dates stored as
        // INTEGER milliseconds; "if not exists" makes the statement harmless to repeat.
        command = String.format(Locale.getDefault(), "create table if not exists %s(" +
                        "%s integer primary key autoincrement, " +
                        "%s text, %s text, %s text, %s INTEGER, %s INTEGER)",
                BOOKMARK_TABLE, ID_KEY, URL_KEY, NAME_KEY, FAVICON_KEY, UPDATE_KEY, INSERT_KEY);
        db.execSQL(command);

        command = String.format(Locale.getDefault(), "create table if not exists %s(" +
                        "%s integer primary key autoincrement, " +
                        "%s text, %s text, %s text, %s INTEGER, %s INTEGER)",
                HISTORY_TABLE, ID_KEY, URL_KEY, NAME_KEY, FAVICON_KEY, UPDATE_KEY, INSERT_KEY);
        db.execSQL(command);
    }

    /**
     * Nothing to migrate while the schema stays at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empties the bookmark table when the flag is true and the history table otherwise;
     * autoincrement ids keep rising afterwards.
     */
    public void clearAll(boolean bookmark) {
        try {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                if (bookmark) {
                    db.delete(BOOKMARK_TABLE, null, null);
                } else {
                    db.delete(HISTORY_TABLE, null, null);
                }
            }
        } catch (SQLiteException ignored) {
        }
    }
}
