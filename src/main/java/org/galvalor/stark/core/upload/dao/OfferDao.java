/*
 * Persists collected offers in one SQLite table through a process-wide singleton. Callers get the
 * instance from Companion.getInstance, which builds it once on the application context. Each
 * method then opens the database from DatabaseManager, runs one query, insert or delete, and asks
 * DatabaseManager to close it again. Errors inside the database work are caught and mapped to a
 * neutral value (false, -1, 0 or a batch with unset fields) rather than thrown.
 */
package org.galvalor.stark.core.upload.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.galvalor.stark.core.db.DatabaseManager;
import org.galvalor.stark.core.offer.model.OfferUploadBatch;
import org.galvalor.stark.core.offer.model.OfferUploadEntry;

/**
 * Reads and writes stored offers in table STK_O_E, keyed by o_id. Every method synchronizes on
 * OfferDao.class and closes the database in finally.
 */
public final class OfferDao {

    /**
     * Volatile so that the double-checked creation in OfferDaoProvider publishes a fully built
     * instance to other threads.
     */
    private static volatile OfferDao instance;

    public static final OfferDaoProvider Companion = new OfferDaoProvider(null);

    /**
     * OfferDaoProvider passes the application context here, so the singleton retains no Activity.
     */
    private Context context;
    /**
     * Defaults to false, in which case none of the methods log.
     */
    private boolean debugEnabled;
    private final String tag;

    private OfferDao(Context context) {
        this.context = context;
        tag = "Stark.UploadOffer.OfferDao";
    }

    /**
     * Used by OfferDaoProvider; the marker argument is ignored, and the call delegates to the
     * private constructor.
     */
    public OfferDao(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final void setInstance(OfferDao dao) {
        instance = dao;
    }

    /**
     * May return null until OfferDaoProvider.getInstance has run once.
     */
    public static final OfferDao getInstance() {
        return instance;
    }

    /**
     * Reports whether a row with the entry's logId exists. A query error also reports
     * false.
     */
    public final boolean isOfferInserted(OfferUploadEntry entry) {
        Intrinsics.checkParameterIsNotNull(entry, "entry");
        synchronized (OfferDao.class) {
            Cursor cursor = null;
            boolean inserted = false;

            try {
                SQLiteDatabase database = DatabaseManager.getInstance(context).openReadable();
                String[] selectionArgs = new String[1];
                String logId = entry.logId;
                Intrinsics.checkExpressionValueIsNotNull(logId, "entry.offerResourceId");
                selectionArgs[0] = logId;
                cursor = database.query("STK_O_E", null, "o_id=?", selectionArgs, null, null, null);
                Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
                if (cursor.getCount() > 0) {
                    inserted = true;
                } else {
                    inserted = false;
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    Log.e(tag, " #isInsertedOffer : Error ", (Throwable)e);
                }

                // The return inside catch still runs the finally block first, so the cursor and
                // database are closed on the error path too.
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                closeDatabase();
            }

            return inserted;
        }
    }

    private final void closeDatabase() {
        DatabaseManager.getInstance(context).close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when an exception is caught; insert
     * itself also reports -1 when the insert fails.
     */
    public final long addOfferRecord(OfferUploadEntry entry) {
        Intrinsics.checkParameterIsNotNull(entry, "entry");
        if (debugEnabled) {
            Log.d(tag, "StarkOfferInfoEntry : " + entry.toString());
        }

        synchronized (OfferDao.class) {
            try {
                ContentValues contentValues = toContentValues(entry);
                SQLiteDatabase database = DatabaseManager.getInstance(context).openWritable();
                return database.insert("STK_O_E", null, contentValues);
            } catch (Exception e) {
                if (this.debugEnabled) {
                    Log.e(this.tag, " #addOfferRecord : Error ", (Throwable)e);
                }

                return -1L;
            } finally {
                this.closeDatabase();
            }
        }
    }

    /**
     * Deletes by o_id and returns the number of rows removed, or 0 on error; OfferBatchUploader
     * passes logId values here.
     */
    public final int deleteOfferRecord(String adid) {
        Intrinsics.checkParameterIsNotNull(adid, "adid");
        synchronized (OfferDao.class) {
            try {
                SQLiteDatabase database = DatabaseManager.getInstance(this.context).openWritable();
                return database.delete("STK_O_E", "o_id=?", new String[]{adid});
            } catch (Exception e) {
                if (this.debugEnabled) {
                    Log.e(this.tag, "#deleteTrackRecord: Error", (Throwable)e);
                }

                return 0;
            } finally {
                this.closeDatabase();
            }

        }
    }

    /**
     * Counts by loading every row into a cursor and reading its size; returns 0 when the query
     * fails.
     */
    public final int getOfferCount(){
        synchronized (OfferDao.class) {
            Cursor cursor = null;
            int count = 0;

            try {
                SQLiteDatabase database = DatabaseManager.getInstance(
                        context).openReadable();
                String sql = "select * from STK_O_E ";
                cursor = database.rawQuery(sql, null);
                Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
                count = cursor.getCount();
            } catch (Exception e) {
                if (this.debugEnabled) {
                    Log.e(this.tag, "#getOfferSize: Error ", (Throwable)e);
                }

                count = 0;
                return count;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.closeDatabase();
            }

            return count;
        }
    }

    /**
     * Reads at most maxNum rows into both a list of o_id keys, which keeps the read order, and a
     * map from o_id to entry for lookup by id. If the query throws, offerIds and offers are never
     * assigned on the returned batch.
     */
    public final OfferUploadBatch queryOffers(int maxNum) {
        synchronized (OfferDao.class) {
            Cursor cursor = null;
            HashMap<String, OfferUploadEntry> offers = new HashMap<>();
            ArrayList<String> offerIds = new ArrayList<>();
            OfferUploadBatch batch = new OfferUploadBatch();

           try  {
                SQLiteDatabase database = DatabaseManager.getInstance(context).openReadable();
                // maxNum is appended as text; SQLite treats a negative LIMIT as no limit and a
                // LIMIT of 0 as no rows.
                String sql = "select * from STK_O_E DESC limit " + maxNum;
                cursor = database.rawQuery(sql, null);

                while(cursor.moveToNext()) {
                    String logId = cursor.getString(cursor.getColumnIndex("o_id"));
                    String offerId = cursor.getString(cursor.getColumnIndex("o_l"));
                    String appId = cursor.getString(cursor.getColumnIndex("o_d"));
                    String adId = cursor.getString(cursor.getColumnIndex("o_iu"));
                    String placementId = cursor.getString(cursor.getColumnIndex("o_bu"));
                    String resourceId = cursor.getString(cursor.getColumnIndex("o_c"));
                    String extra = cursor.getString(cursor.getColumnIndex("o_s"));
                    String status = cursor.getString(cursor.getColumnIndex("o_t"));

                    // The argument order matches the constructor call in
                    // OfferUploader.toOfferEntry, so each column comes back into the field it was
                    // written from.
                    OfferUploadEntry entry= new OfferUploadEntry(logId, offerId, appId, adId, placementId,
                            resourceId, status, extra);
                    // A repeated o_id would replace the map entry but still appear twice in the
                    // list.
                    offers.put(logId, entry);
                    offerIds.add(logId);
                }

                batch.offerIds = offerIds;
                batch.offers = offers;
            } catch (Exception e) {
                if (this.debugEnabled) {
                    Log.e(this.tag, "#getOfferRecord: Error ", (Throwable)e);
                }
            } finally {
                if (cursor != null) {
                   cursor.close();
                }

               this.closeDatabase();
            }

            return batch;
        }
    }

    /**
     * Maps each entry field to its column; queryOffers reads the same column names back.
     */
    private final ContentValues toContentValues(OfferUploadEntry entry) {
        ContentValues values = new ContentValues();
        values.put("o_id", entry.logId);
        values.put("o_l", entry.offerId);
        values.put("o_d", entry.appId);
        values.put("o_iu", entry.adId);
        values.put("o_bu", entry.placementId);
        values.put("o_s", entry.extra);
        values.put("o_t", entry.status);
        values.put("o_c", entry.resourceId);
        return values;
    }

    public static final class OfferDaoProvider {

        private OfferDaoProvider() {
        }

        public OfferDaoProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Double-checked locking: the outer check skips the lock once the instance exists, and the
         * inner check stops two threads that both saw null from each creating one.
         */
        public final OfferDao getInstance(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (OfferDao.getInstance() == null) {
                synchronized (OfferDao.class) {
                    if (OfferDao.getInstance() == null) {
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                        OfferDao.setInstance(new OfferDao(applicationContext, null));
                    }
                }
            }

            OfferDao dao = OfferDao.getInstance();
            // Guards against a null instance by throwing NullPointerException instead of returning
            // null.
            if (dao == null) {
                Intrinsics.throwNpe();
            }

            return dao;
        }
    }

}
