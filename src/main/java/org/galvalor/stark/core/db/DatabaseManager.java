/*
 * Shares one SQLiteDatabase from CommonDbHelper across callers by reference counting. The first
 * open call, readable or writable, opens the database. Later calls return that same object while
 * the count stays above zero, and each close lowers the count, closing the database when the count
 * reaches zero. Every open must therefore be paired with exactly one close.
 */
package org.galvalor.stark.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static volatile DatabaseManager instance;
    private CommonDbHelper helper;
    private SQLiteDatabase database;

    /**
     * Number of open calls not yet matched by a close; it is changed only under the class lock.
     */
    private AtomicInteger openCount;
    private Context context;

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // The application context is kept so that the singleton does not hold on to an
                    // activity.
                    instance = new DatabaseManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        this.context = context;
        this.helper = new CommonDbHelper(this.context);
        openCount = new AtomicInteger();
    }

    public SQLiteDatabase openWritable() {
        synchronized (DatabaseManager.class) {
            // Only the step from 0 to 1 opens the database. For example, openReadable followed by
            // openWritable returns the database the first call opened, whichever mode that was.
            if (openCount.incrementAndGet() == 1) {
                database = helper.getWritableDatabase();
            }
        }
        return database;
    }

    public SQLiteDatabase openReadable() {
        synchronized (DatabaseManager.class) {
            if (openCount.incrementAndGet() == 1) {
                database = helper.getReadableDatabase();
            }
        }
        return database;
    }

    public void close() {
        synchronized (DatabaseManager.class) {
            if (openCount.decrementAndGet() == 0) {
                try {
                    // Close errors are ignored; the count is already zero, so the next open
                    // fetches a fresh database from the helper.
                    database.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
