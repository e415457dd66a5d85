/*
 * Stores tracking urls awaiting retry in the SQLite table STK_T_U_R. Each url has one row holding
 * its retry count, timestamp and type. Every method opens the database through DatabaseManager,
 * swallows any exception and closes the manager in a finally block. Callers therefore never see a
 * database error, only a zero, empty or null result. A single instance built on the application
 * context is reached through Companion.getInstance.
 */
package org.galvalor.stark.core.task.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.galvalor.stark.core.db.DatabaseManager;
import org.galvalor.stark.core.task.RetryEntry;
import org.galvalor.stark.core.task.CacheStore;

@SuppressLint("StaticFieldLeak")
public final class TrackingDao {

    private final String tag = TrackingDao.class.getSimpleName();

    /**
     * Held by a static singleton, so the Companion passes the application context rather than the
     * caller's context.
     */
    private Context context;

    private boolean debug;

    private TrackingDao(Context context) {
        this.context = context;
    }

    public TrackingDao(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Called from each method's finally block, so every call opens and closes the database on its
     * own.
     */
    private void close() {
        DatabaseManager.getInstance(context).close();
    }

    /**
     * Maps an entry to the four columns: url, retry count, timestamp and type.
     */
    private ContentValues toContentValues(RetryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("t_u", entry.getUrl());
        values.put("t_u_r_c", entry.getRetryCount());
        values.put("t_u_f_t", entry.getTimestamp());
        values.put("t_u_r_t", entry.getType());
        return values;
    }

    /**
     * Deletes the record of the given url. Always returns 0.
     */
    public long deleteRecord(String url) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).openWritable();
            db.delete("STK_T_U_R", "t_u=?", new String[]{url});
        } catch (Exception e) {
            if (debug) {
                Log.e(tag, "#deleteTrackRecord: Error " + e);
            }
        } finally {
            close();
        }
        return 0;
    }

    /**
     * Upserts by url. It changes only the retry count of the matching row, and if no row matched,
     * it inserts the whole entry. Returns the number of rows updated or the new row id from insert
     * (-1 if that insert fails), and 0 when the update itself throws.
     */
    public int updateRecord(RetryEntry entry) {
        int result = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).openWritable();
            ContentValues values = new ContentValues();
            values.put("t_u_r_c", entry.getRetryCount());
            result = db.update("STK_T_U_R", values, "t_u=?",
                    new String[]{entry.getUrl()});
            if (result == 0) {
                result = (int) db.insert("STK_T_U_R", null, toContentValues(entry));
            }
            return result;
        } catch (Exception e) {
            if (debug) {
                Log.e(tag, "#updateTrackRecord: Error " + e);
            }
        } finally {
            close();
        }
        return result;
    }

    /**
     * Reads every row into a map keyed by url, so rows sharing a url leave only the last one read.
     * On error, it returns whatever was read so far, possibly an empty map.
     */
    public HashMap<String, RetryEntry> getAllRecords() {
        HashMap<String, RetryEntry> result = new HashMap<String, RetryEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).openReadable();
            cursor = db.query("STK_T_U_R", new String[]{"t_u", "t_u_r_c", "t_u_f_t", "t_u_r_t"}, null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("t_u"));
                int retryCount = cursor.getInt(cursor.getColumnIndex("t_u_r_c"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("t_u_f_t"));
                String type = cursor.getString(cursor.getColumnIndex("t_u_r_t"));
                RetryEntry entry = new RetryEntry(url, type, timestamp);
                entry.setRetryCount(retryCount);
                result.put(url, entry);
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(tag, "#getTrackRecord: Error " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    /**
     * Returns the first row matching the url, or null if none matches or the query throws. The
     * finally block still closes the cursor and the database on the early return.
     */
    public RetryEntry getRecord(String trackingUrl) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).openReadable();
            cursor = db.query("STK_T_U_R", new String[]{"t_u", "t_u_r_c", "t_u_f_t", "t_u_r_t"},
                    "t_u = ?", new String[]{trackingUrl}, null, null, null);
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("t_u"));
                int retryCount = cursor.getInt(cursor.getColumnIndex("t_u_r_c"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("t_u_f_t"));
                String type = cursor.getString(cursor.getColumnIndex("t_u_r_t"));
                RetryEntry entry = new RetryEntry(url, type, timestamp);
                entry.setRetryCount(retryCount);
                return entry;
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(tag, "#getTrackRecord: Error " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return null;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Volatile so that the double-checked creation in Companion.getInstance publishes the
     * constructed object to other threads.
     */
    private static volatile TrackingDao instance;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The unlocked check skips locking once the instance exists. The second check, inside the
         * lock on CacheStore.class, stops two threads that both saw null from each building an
         * instance.
         */
        public final TrackingDao getInstance(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");

            if (TrackingDao.getInstance() == null) {
                synchronized (CacheStore.class) {
                    if (TrackingDao.getInstance() == null) {
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                        TrackingDao.setInstance(new TrackingDao(applicationContext, null));
                    }
                }
            }

            // Read again after the lock, because the public setInstance can replace the field at
            // any time.
            TrackingDao instance = TrackingDao.getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }
    }

    /**
     * Replaces the shared instance with whatever is passed, null included. After null, the next
     * getInstance(Context) call builds a fresh instance.
     */
    public static final void setInstance(TrackingDao trackingDao) {
        instance = trackingDao;
    }

    public static final TrackingDao getInstance() {
        return instance;
    }
}
