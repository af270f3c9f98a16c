/*
 * SQLite helper over four tables: sessions, events, pages and misc logs. One process-wide instance
 * is created under a static lock and can be rebuilt after shutdown. Writers store rows and return
 * their row ids; readers load batches oldest first. Deletes remove rows up to an id already read,
 * so rows added after a read survive. Every read, write and delete method is synchronized on the
 * instance and catches its own exceptions. It logs them and returns an empty or zero result
 * instead of throwing.
 */
package com.ss.android.framework.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.utils.kit.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The log's database: sessions, the pages shown in them, events and misc logs, kept until the
 * LogReaper has sent them.
 */
public class EventStore extends SQLiteOpenHelper {
    private static final String TAG = "EventStore";
    private static final String DB_NAME = "ss_app_log.db";
    /**
     * Raising this makes onUpgrade drop every table, and with them all unsent rows.
     */
    private static final int DB_VERSION = 1;

    private static final String T_SESSION = "session";
    private static final String T_EVENT = "event";
    private static final String T_PAGE = "page";
    private static final String T_MISC = "misc_log";

    /**
     * Guards creation and shutdown of the instance; the data methods lock on the instance itself
     * instead.
     */
    private static final Object lock = new Object();
    private static EventStore instance;

    /**
     * Cached handle; db() opens it on first use and reopens it after it is closed.
     */
    private SQLiteDatabase db;

    private EventStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static EventStore getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Holds the application context when there is one, so the helper does not keep an
                // activity alive.
                instance = new EventStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return instance;
        }
    }

    /** Closes the database; later calls of getInstance open it again. */
    public static void shutdown() {
        synchronized (lock) {
            if (instance != null) {
                try {
                    // Errors while closing are only logged; the instance is still dropped, so the
                    // next getInstance builds a new helper.
                    instance.close();
                } catch (Exception e) {
                    Logger.d(TAG, "close failed: " + e);
                }
                instance.db = null;
                instance = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Page rows point at a session through its _id, as recordPageEnd stores it; the text
        // session_id column holds the session's own id string.
        db.execSQL("CREATE TABLE " + T_SESSION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, "
                + "start_time INTEGER, last_active_time INTEGER, page_count INTEGER, app_version TEXT, "
                + "version_code INTEGER, non_page INTEGER, paused INTEGER)");
        db.execSQL("CREATE TABLE " + T_EVENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, tag TEXT, "
                + "label TEXT, value INTEGER, ext_value INTEGER, params TEXT, event_index INTEGER, "
                + "timestamp INTEGER, session_id INTEGER)");
        db.execSQL("CREATE TABLE " + T_PAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "duration INTEGER, session_id INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + T_MISC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER, "
                + "log_type TEXT, payload TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the stored data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + T_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + T_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + T_PAGE);
        db.execSQL("DROP TABLE IF EXISTS " + T_MISC);
        onCreate(db);
    }

    /**
     * Called from the synchronized methods; re-entering the same monitor is allowed.
     */
    private synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    // ---- writes ------------------------------------------------------------------------------

    /** Stores the session; its row id, or 0 when it could not be stored. */
    public synchronized long saveSession(Session session) {
        try {
            ContentValues values = new ContentValues();
            values.put("session_id", session.sessionId);
            values.put("start_time", session.startTime);
            values.put("last_active_time", session.lastActiveTime);
            values.put("page_count", session.pageCount);
            values.put("app_version", session.appVersion);
            values.put("version_code", session.versionCode);
            // Booleans are stored as 1 and 0 and read back as != 0 in querySessions.
            values.put("non_page", session.nonPage ? 1 : 0);
            values.put("paused", session.paused ? 1 : 0);
            // insert returns -1 on failure, and Math.max turns that into 0. So 0 is the single
            // "not stored" value, and valid row ids start at 1.
            return Math.max(0, db().insert(T_SESSION, null, values));
        } catch (Exception e) {
            Logger.d(TAG, "saveSession failed: " + e);
            return 0;
        }
    }

    /** Stores the event; its row id, or 0 when it could not be stored. */
    public synchronized long saveEvent(PendingEvent event) {
        try {
            ContentValues values = new ContentValues();
            values.put("category", event.category);
            values.put("tag", event.tag);
            values.put("label", event.label);
            values.put("value", event.value);
            values.put("ext_value", event.extValue);
            values.put("params", event.paramsJson);
            values.put("event_index", event.eventIndex);
            values.put("timestamp", event.timestamp);
            values.put("session_id", event.sessionId);
            return Math.max(0, db().insert(T_EVENT, null, values));
        } catch (Exception e) {
            Logger.d(TAG, "saveEvent failed: " + e);
            return 0;
        }
    }

    /**
     * The timestamp is taken now, not from the caller.
     */
    public synchronized long saveMiscLog(long sessionId, String logType, String payload) {
        try {
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("log_type", logType);
            values.put("payload", payload);
            values.put("timestamp", System.currentTimeMillis());
            return Math.max(0, db().insert(T_MISC, null, values));
        } catch (Exception e) {
            Logger.d(TAG, "saveMiscLog failed: " + e);
            return 0;
        }
    }

    /**
     * Stores a page that was shown: pair.key is its name, pair.firstSeen its duration in ms and
     * pair.lastSeen the row id of its session (whose page count and last active time move on).
     */
    public synchronized void recordPageEnd(KeyTimestamps pair, long now) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", pair.key);
            values.put("duration", pair.firstSeen);
            values.put("session_id", pair.lastSeen);
            values.put("timestamp", now);
            db().insert(T_PAGE, null, values);
            // Increments in SQL rather than writing a value, and marks the session not paused. An
            // id that matches no row updates nothing.
            db().execSQL("UPDATE " + T_SESSION + " SET page_count = page_count + 1, last_active_time = ?, paused = 0 "
                    + "WHERE _id = ?", new Object[]{now, pair.lastSeen});
        } catch (Exception e) {
            Logger.d(TAG, "recordPageEnd failed: " + e);
        }
    }

    // ---- reads -------------------------------------------------------------------------------

    /** Whether at least count events are stored. */
    public synchronized boolean canBatch(int count) {
        Cursor cursor = null;
        try {
            // Counts all events, whatever their session. canBatch(0) is true whenever the query
            // works, and any error gives false.
            cursor = db().rawQuery("SELECT COUNT(*) FROM " + T_EVENT, null);
            return cursor.moveToFirst() && cursor.getLong(0) >= count;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The newest stored session with a row id above minId, or null. */
    public synchronized Session loadLastSession(long minId) {
        // Descending order with limit 1 picks the newest. With minId 0 that is the newest of all,
        // since row ids start at 1.
        List<Session> sessions = querySessions("_id > ?", new String[]{String.valueOf(minId)}, "_id DESC", "1");
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /** The stored sessions other than the one with row id currentId, oldest first. */
    public synchronized List<Session> loadOtherSessions(long currentId) {
        // At most 20 sessions per call; later ones wait for another call.
        return querySessions("_id != ?", new String[]{String.valueOf(currentId)}, "_id ASC", "20");
    }

    /**
     * Columns are looked up by name. An error partway through returns the sessions read so far.
     */
    private List<Session> querySessions(String where, String[] args, String order, String limit) {
        List<Session> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query(T_SESSION, null, where, args, null, null, order, limit);
            while (cursor.moveToNext()) {
                Session s = new Session();
                s.id = cursor.getLong(cursor.getColumnIndex("_id"));
                s.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                s.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                s.lastActiveTime = cursor.getLong(cursor.getColumnIndex("last_active_time"));
                s.pageCount = cursor.getInt(cursor.getColumnIndex("page_count"));
                s.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
                s.versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
                s.nonPage = cursor.getInt(cursor.getColumnIndex("non_page")) != 0;
                s.paused = cursor.getInt(cursor.getColumnIndex("paused")) != 0;
                result.add(s);
            }
        } catch (Exception e) {
            Logger.d(TAG, "querySessions failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Up to limit stored events, oldest first. */
    public synchronized List<PendingEvent> loadEvents(int limit) {
        List<PendingEvent> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The limit goes to SQLite as text; a limit of 0 returns no rows.
            cursor = db().query(T_EVENT, null, null, null, null, null, "_id ASC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                PendingEvent e = new PendingEvent();
                e.id = cursor.getLong(cursor.getColumnIndex("_id"));
                e.category = cursor.getString(cursor.getColumnIndex("category"));
                e.tag = cursor.getString(cursor.getColumnIndex("tag"));
                e.label = cursor.getString(cursor.getColumnIndex("label"));
                e.value = cursor.getLong(cursor.getColumnIndex("value"));
                e.extValue = cursor.getLong(cursor.getColumnIndex("ext_value"));
                e.paramsJson = cursor.getString(cursor.getColumnIndex("params"));
                e.eventIndex = cursor.getLong(cursor.getColumnIndex("event_index"));
                e.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                e.sessionId = cursor.getLong(cursor.getColumnIndex("session_id"));
                result.add(e);
            }
        } catch (Exception e) {
            Logger.d(TAG, "loadEvents failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** The pages of a session as [{"name", "duration", "datetime"}]. */
    public synchronized JSONArray loadPages(long sessionId) {
        JSONArray pages = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = db().query(T_PAGE, new String[]{"name", "duration", "timestamp"}, "session_id = ?",
                    new String[]{String.valueOf(sessionId)}, null, null, "_id ASC");
            while (cursor.moveToNext()) {
                JSONObject page = new JSONObject();
                page.put("name", cursor.getString(0));
                // Milliseconds to seconds, rounding half up: 1499 gives 1 and 1500 gives 2.
                page.put("duration", (cursor.getLong(1) + 500) / 1000);
                page.put("datetime", AppLog.formatTime(cursor.getLong(2)));
                pages.put(page);
            }
        } catch (Exception e) {
            Logger.d(TAG, "loadPages failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pages;
    }

    /** Up to limit misc logs as [{"log_id", "log_type", "session_id", "payload"...}], oldest first. */
    public synchronized JSONArray loadMiscLogs(int limit, long[] maxIdOut) {
        JSONArray logs = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = db().query(T_MISC, new String[]{"_id", "log_type", "payload", "session_id"}, null, null,
                    null, null, "_id ASC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                JSONObject log;
                try {
                    // A payload that is not valid JSON becomes an empty object, so the log is
                    // still sent with its id and type.
                    log = new JSONObject(cursor.getString(2));
                } catch (JSONException e) {
                    log = new JSONObject();
                }
                // These keys overwrite any keys of the same name in the payload.
                log.put("log_id", cursor.getLong(0));
                log.put("log_type", cursor.getString(1));
                log.put("session_row_id", cursor.getLong(3));
                logs.put(log);
                maxIdOut[0] = Math.max(maxIdOut[0], cursor.getLong(0));
            }
        } catch (Exception e) {
            Logger.d(TAG, "loadMiscLogs failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    // ---- deletes -----------------------------------------------------------------------------

    public synchronized void deleteEventsUpTo(long maxId) {
        try {
            // With <=, rows inserted after the read have higher ids and stay, since AUTOINCREMENT
            // never reuses ids.
            db().delete(T_EVENT, "_id <= ?", new String[]{String.valueOf(maxId)});
        } catch (Exception e) {
            Logger.d(TAG, "deleteEvents failed: " + e);
        }
    }

    public synchronized void deleteMiscLogsUpTo(long maxId) {
        try {
            db().delete(T_MISC, "_id <= ?", new String[]{String.valueOf(maxId)});
        } catch (Exception e) {
            Logger.d(TAG, "deleteMiscLogs failed: " + e);
        }
    }

    /** Deletes an ended session with its pages. */
    public synchronized void deleteSession(long id) {
        try {
            // Pages are matched by the session's row id, the same value recordPageEnd stored in
            // them.
            db().delete(T_PAGE, "session_id = ?", new String[]{String.valueOf(id)});
            db().delete(T_SESSION, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.d(TAG, "deleteSession failed: " + e);
        }
    }
}
