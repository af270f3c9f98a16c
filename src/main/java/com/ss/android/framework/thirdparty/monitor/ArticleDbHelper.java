/*
 * Stores article_entry rows, each linking an article id to an open URL, in one SQLite database
 * (SsNR.db), and looks up one row by id. getInstance makes a single helper on the application
 * context. queryArticle first checks isDatabaseOpen, which reopens the database if it is closed or
 * failed to open. It then runs query under the shared lock and builds an ArticleEntry from the
 * first row. closeDb closes the database, and the next query opens it again. Errors are logged or
 * reported, and callers get null rather than an exception.
 */
package com.ss.android.framework.thirdparty.monitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.framework.statistic.ExceptionReporter;
import com.ss.android.utils.kit.Logger;

/**
 * 存储文章 id 与打开链接的数据库
 */
public class ArticleDbHelper {
    /**
     * One lock guards singleton creation, closeDb, the lazy reopen in isDatabaseOpen and query.
     */
    private static final Object lock = new Object();

    /**
     * Null after a failed open or after closeDatabase; isDatabaseOpen reopens it on demand.
     */
    private SQLiteDatabase database;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built helper.
     */
    private static volatile ArticleDbHelper instance;
    private Context context;

    ArticleDbHelper(Context context) {
        this.context = context;
        database = openDatabase(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing helper whatever
     * context they pass.
     */
    public static ArticleDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ArticleDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when the helper or getWritableDatabase fails, after
     * reporting the exception.
     */
    SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase database = null;
        try {
            DbOpenHelper helper = new DbOpenHelper(context);
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReporter.report(e);
        }
        return database;
    }

    public static void closeDb() {
        Logger.d("SsNRDBHelper", "closeDB()");
        synchronized (lock) {
            if (instance != null) {
                instance.closeDatabase();
            }
        }
    }

    /**
     * Also called from query while the lock is held; the monitor is reentrant, so the nested entry
     * does not block.
     */
    boolean isDatabaseOpen() {
        synchronized (lock) {
            if (database == null) {
                database = openDatabase(context);
            }

            if (database == null || !database.isOpen()) {
                Logger.w("SsNRDBHelper", "db is not open");
                return false;
            }
            return true;
        }
    }

    /**
     * Setting database to null makes the next isDatabaseOpen open a fresh database.
     */
    synchronized void closeDatabase() {
        Logger.d("SsNRDBHelper", "db is close");
        try {
            if (database != null && database.isOpen()) {
                database.close();
                database = null;
            }
        } catch (Throwable e) {
            Logger.w("SsNRDBHelper", "closeDatabase error: " + e);
        }
    }

    /**
     * For id 42 this selects where "id = ?" with argument "42". Returns null when the database
     * can't open, no row matches, or the query throws. The finally block closes the cursor even on
     * the early return.
     */
    public ArticleEntry queryArticle(final long id) {
        if (isDatabaseOpen()) {
            Cursor cursor = null;
            try {
                cursor = query(
                        "article_entry",
                        ArticleEntry.columns,
                        "id = ?",
                        new String[]{String.valueOf(id)},
                        null);
                // Only the first row is read; id is the primary key, so at most one row matches.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return new ArticleEntry(cursor);
                }
            } catch (Throwable e) {
                Logger.w("SsNRDBHelper", "queryArticleEntry exception: " + e);
                ExceptionReporter.report(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return null;
    }

    /**
     * Returns null if the column list is null or empty, the database won't open, or the query
     * throws; a non-null cursor must be closed by the caller.
     */
    Cursor query(String table, final String[] columns, String whereClause, String[] whereArgs,
                 String sortOrder) {
        Cursor cursor = null;
        synchronized (lock) {
            if (columns != null && columns.length > 0 && isDatabaseOpen()) {
                try {
                    cursor = database.query(table, columns, whereClause, whereArgs, null, null,
                            sortOrder);
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }
        }
        return cursor;
    }

    /**
     * Errors while closing are swallowed so cleanup never throws.
     */
    static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so an existing table is never migrated.
            super(context, "SsNR.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // If this fails the table is missing, so later queries throw and are reported, and
                // queryArticle returns null.
                db.execSQL(ArticleEntry.TABLE_SQL);
            } catch (Exception ex) {
                Logger.e("SsNRDBHelper", "create db exception " + ex);
                ExceptionReporter.report(ex);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static class ArticleEntry {
        /**
         * Order matters: TABLE_SQL, the query projection and the ArticleEntry constructor all read
         * id at index 0 and open_url at index 1.
         */
        static String[] columns = new String[]{
                "id",
                "open_url",
        };

        static final String TABLE_SQL = " CREATE TABLE article_entry ( " +
                columns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                columns[1] + " VARCHAR NOT NULL" + " )";

        private long articleId;
        public String openUrl;

        /**
         * Expects the cursor on a row whose columns follow the columns array order.
         */
        public ArticleEntry(Cursor cursor) {
            articleId = cursor.getLong(0);
            openUrl = cursor.getString(1);
        }
    }
}
