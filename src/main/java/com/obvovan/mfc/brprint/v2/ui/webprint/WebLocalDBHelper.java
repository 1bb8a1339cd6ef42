/*
 * Stores web bookmarks and browsing history in SQLite as two tables with the same schema, where
 * rows are looked up by their url column. A single shared instance is handed out by getInstance
 * and dropped by closeDBHelper. Public methods run their database work inside synchronized(this);
 * because Java monitors are reentrant, the private helpers can synchronize again without deadlock.
 * One deleted bookmark can be undone: saveCacheBookmarkByUrl copies the row into cacheData before
 * the delete, and restoreCacheBookmark inserts it again. Most methods catch SQLiteException and
 * return null, false or a default value instead of throwing.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Locale;

public class WebLocalDBHelper extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";
    public static final String KEY_URL = "url";
    public static final String KEY_NAME = "name";
    public static final String KEY_FAVICON = "favicon";
    public static final String KEY_MODIFY_DATE = "modifydate";
    public static final String KEY_CREATE_DATE = "createdate";

    /**
     * The id returned when a URL has no row. AUTOINCREMENT ids in SQLite start at 1, so "0" cannot
     * match a real row.
     */
    private static final String DEFAULT_ID = "0";
    private static final String WHERE_SELECTION_URL = KEY_URL + "=?";
    private static final String DB_TABLE_BOOKMARK_NAME = "bookmark_table";
    private static final String DB_NAME = "web_history_bookmark.db";
    private static final String DB_TABLE_HISTORY_NAME = "history_table";
    /**
     * %s is filled with the table name, so both tables are created from this one definition. "if
     * not exists" makes a repeated onCreate harmless.
     */
    private static final String SQL_CREATE_TABLE_FORMAT = "create table if not exists %s" +
            "(" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_URL + " text, " +
            KEY_NAME + " text, " +
            KEY_FAVICON + " text, " +
            KEY_MODIFY_DATE + " INTEGER, " +
            KEY_CREATE_DATE + " INTEGER" +
            ")";

    private static final int DB_VERSION = 1;
    /**
     * The shared instance. The Context passed to getInstance is used only when this is null; later
     * calls return the existing helper whatever context they pass.
     */
    private static WebLocalDBHelper instance = null;

    /**
     * Holds the bookmark saved by saveCacheBookmarkByUrl until restoreCacheBookmark inserts it. It
     * is null when nothing is waiting to be restored.
     */
    private ContentValues cacheData;

    private WebLocalDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized WebLocalDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WebLocalDBHelper(context);
        }
        return instance;
    }

    /**
     * After this runs, the next getInstance call builds and opens a new helper.
     */
    public static synchronized void closeDBHelper() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(Locale.getDefault(), SQL_CREATE_TABLE_FORMAT, DB_TABLE_BOOKMARK_NAME));
        db.execSQL(String.format(Locale.getDefault(), SQL_CREATE_TABLE_FORMAT, DB_TABLE_HISTORY_NAME));
    }

    /**
     * Returns a cursor that the caller must close, or null if SQLite fails. limit is passed on as
     * the SQL LIMIT text, e.g. "20"; null means no limit. Bookmarks come newest-created first,
     * with ties broken by modify date. History comes most recently modified first, with ties
     * broken by URL in descending order.
     */
    public Cursor queryWebData(boolean isBookmark, String limit) {
        try {
            SQLiteDatabase database;
            synchronized (this) {
                database = getReadableDatabase();
                if (isBookmark) {
                    return database.query(
                            DB_TABLE_BOOKMARK_NAME,
                            new String[]{
                                    KEY_ID,
                                    KEY_URL,
                                    KEY_NAME,
                                    KEY_FAVICON,
                                    KEY_CREATE_DATE,
                                    KEY_MODIFY_DATE
                            },
                            null,
                            null,
                            null,
                            null,
                            KEY_CREATE_DATE + " desc, " + KEY_MODIFY_DATE + " desc",
                            limit);
                } else {
                    return database.query(
                            DB_TABLE_HISTORY_NAME,
                            new String[]{
                                    KEY_ID,
                                    KEY_URL,
                                    KEY_NAME,
                                    KEY_FAVICON,
                                    KEY_CREATE_DATE,
                                    KEY_MODIFY_DATE
                            },
                            null,
                            null,
                            null,
                            null,
                            KEY_MODIFY_DATE + " desc, " + KEY_URL + " desc",
                            limit);
                }
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    public boolean isBookmarkExists(String url) {
        return isExistsInTable(DB_TABLE_BOOKMARK_NAME, url);
    }

    public void deleteAll(boolean isBookmark) {
        try {
            SQLiteDatabase database;
            synchronized (this) {
                database = getWritableDatabase();
                if (isBookmark) {
                    database.delete(DB_TABLE_BOOKMARK_NAME, null, null);
                } else {
                    database.delete(DB_TABLE_HISTORY_NAME, null, null);
                }
            }
        } catch (SQLiteException ignore) {
        }
    }

    public boolean delete(String url, boolean isBookmark) {
        return isBookmark ? deleteRecord(DB_TABLE_BOOKMARK_NAME, url) : deleteRecord(DB_TABLE_HISTORY_NAME, url);
    }

    /**
     * The existence check and the insert or update share one synchronized block, so two callers of
     * this helper cannot both insert the same URL. An insert sets both dates to now. An update
     * refreshes only the name and modify date and keeps the create date and favicon.
     */
    public boolean updateOrInsert(String url, String name, boolean isBookmark) {
        String table = isBookmark ? DB_TABLE_BOOKMARK_NAME : DB_TABLE_HISTORY_NAME;
        try {
            SQLiteDatabase db;
            synchronized (this) {
                db = getReadableDatabase();
                if (!isExistsInTable(table, url)) {
                    return insert(db, table, url, name);
                } else {
                    return update(db, table, url, name);
                }
            }
        } catch (SQLiteException ignore) {
            return false;
        }
    }

    /**
     * Looks in history first. If the URL is not there, it returns the bookmark id with a
     * "bookmark_" prefix, e.g. "bookmark_7". If neither table has the URL, the result is
     * "bookmark_0".
     */
    public String queryIDInTable(String url) {
        synchronized (this) {
            String id = getIDFromTable(DB_TABLE_HISTORY_NAME, url);
            return DEFAULT_ID.equals(id) ? ("bookmark_" + getIDFromTable(DB_TABLE_BOOKMARK_NAME, url)) : id;
        }
    }

    /**
     * The favicon path is written to every table that holds the URL, so a page kept in both
     * history and bookmarks shows the same icon.
     */
    public void updateFavicon(String url, String faviconPath) {
        synchronized (this) {
            if (isExistsInTable(DB_TABLE_HISTORY_NAME, url)) {
                updateFaviconInTable(DB_TABLE_HISTORY_NAME, url, faviconPath);
            }
            if (isExistsInTable(DB_TABLE_BOOKMARK_NAME, url)) {
                updateFaviconInTable(DB_TABLE_BOOKMARK_NAME, url, faviconPath);
            }
        }
    }

    /**
     * Copies every column except id, so a restored bookmark gets a new id. If no row matches,
     * cacheData is left unchanged. Call this before the bookmark is deleted.
     */
    public void saveCacheBookmarkByUrl(String url) {
        synchronized (this) {
            SQLiteDatabase database = getReadableDatabase();
            //noinspection ConstantConditions
            Cursor cursor = database.query(
                    DB_TABLE_BOOKMARK_NAME,
                    new String[]{
                            KEY_NAME,
                            KEY_FAVICON,
                            KEY_MODIFY_DATE,
                            KEY_CREATE_DATE
                    },
                    WHERE_SELECTION_URL,
                    new String[]{
                            url
                    },
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                long lastSavedTime = cursor.getLong(cursor.getColumnIndex(KEY_MODIFY_DATE));
                long createdTime = cursor.getLong(cursor.getColumnIndex(KEY_CREATE_DATE));
                String faviconPath = cursor.getString(cursor.getColumnIndex(KEY_FAVICON));
                cacheData = new ContentValues();
                cacheData.put(KEY_URL, url);
                cacheData.put(KEY_NAME, name);
                cacheData.put(KEY_MODIFY_DATE, lastSavedTime);
                cacheData.put(KEY_CREATE_DATE,createdTime);
                cacheData.put(KEY_FAVICON, faviconPath);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the cached bookmark only when its URL is not already bookmarked, and clears the
     * cache after that attempt. If the URL exists, it returns false and keeps the cache.
     */
    public boolean restoreCacheBookmark() {
        synchronized (this) {
            if (cacheData == null) {
                return false;
            }
            SQLiteDatabase database = getReadableDatabase();
            if (!isExistsInTable(DB_TABLE_BOOKMARK_NAME, cacheData.getAsString(KEY_URL))) {
                long result = database.insert(DB_TABLE_BOOKMARK_NAME, null, cacheData);
                cacheData = null;
                return result != -1;
            }
            return false;
        }
    }

    /**
     * One compiled statement is bound again for each row, and all inserts run in a single
     * transaction. A null name or favicon is stored as an empty string. Each ContentValues must
     * carry both date values as longs.
     */
    public void insertDataBatch(List<ContentValues> dataList, boolean isBookmark) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(
                    "insert into "
                            + (isBookmark ? DB_TABLE_BOOKMARK_NAME : DB_TABLE_HISTORY_NAME)
                            + " ("
                            + KEY_URL + ", "
                            + KEY_NAME + ", "
                            + KEY_FAVICON + ", "
                            + KEY_CREATE_DATE + ", "
                            + KEY_MODIFY_DATE +
                            ") values(?,?,?,?,?)");
            // Rows are committed together at setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            for (ContentValues data : dataList) {
                String url = data.getAsString(KEY_URL);
                String name = data.getAsString(KEY_NAME);
                String favicon = data.getAsString(KEY_FAVICON);
                long createdTime = data.getAsLong(KEY_CREATE_DATE);
                long lastModified = data.getAsLong(KEY_MODIFY_DATE);
                statement.bindString(1, url);
                statement.bindString(2, name == null ? "" : name);
                statement.bindString(3, favicon == null ? "" : favicon);
                statement.bindLong(4, createdTime);
                statement.bindLong(5, lastModified);
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the id of the first row with the URL, or DEFAULT_ID when there is no row or SQLite
     * fails. Callers run it inside synchronized(this).
     */
    private String getIDFromTable(String tableName, String url) {
        String id = DEFAULT_ID;
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query(
                    tableName,
                    new String[]{
                            KEY_ID
                    },
                    WHERE_SELECTION_URL,
                    new String[]{
                            url
                    },
                    null,
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(KEY_ID));
            }
            cursor.close();
        } catch (SQLiteException ignore) {
        }
        return id;
    }

    private void updateFaviconInTable(String table, String url, String faviconPath) {
        ContentValues values = new ContentValues();
        values.put(KEY_FAVICON, faviconPath);
        try {
            SQLiteDatabase database = getReadableDatabase();
            database.update(table, values, WHERE_SELECTION_URL, new String[]{url});
        } catch (SQLiteException ignore) {
        }
    }

    /**
     * Uses count != 0, so duplicate rows for one URL still count as existing. An SQLiteException
     * is reported as not existing.
     */
    private boolean isExistsInTable(String table, String url) {
        try {
            synchronized (this) {
                SQLiteDatabase database = getReadableDatabase();
                //noinspection ConstantConditions
                Cursor cursor = database.query(table, new String[]{KEY_ID}, WHERE_SELECTION_URL, new String[]{url}, null, null, null);
                boolean result = cursor.getCount() != 0;
                cursor.close();
                return result;
            }
        } catch (SQLiteException ignore) {
            return false;
        }
    }

    private boolean insert(SQLiteDatabase database, String table, String url, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_NAME, name);
        values.put(KEY_MODIFY_DATE, System.currentTimeMillis());
        values.put(KEY_CREATE_DATE, System.currentTimeMillis());
        long result = database.insert(table, null, values);
        return result != -1;
    }

    private boolean update(SQLiteDatabase database, String table, String url, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_MODIFY_DATE, System.currentTimeMillis());
        values.put(KEY_NAME, name);
        int result = database.update(table, values, WHERE_SELECTION_URL, new String[]{url});
        return result != -1;
    }

    /**
     * SQLiteDatabase.delete returns the number of rows removed, so this returns true even when no
     * row matched. It returns false only on SQLiteException.
     */
    private boolean deleteRecord(String tableName, String url) {
        try {
            synchronized (this) {
                SQLiteDatabase database = getWritableDatabase();
                return database.delete(tableName, WHERE_SELECTION_URL, new String[]{url}) != -1;
            }
        } catch (SQLiteException e) {
            return false;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
