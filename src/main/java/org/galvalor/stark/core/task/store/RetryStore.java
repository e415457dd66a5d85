/*
 * A thin persistence layer for retry entries that passes each read, save and delete straight to
 * the TrackingDao. Holder.getInstance creates the single store lazily with double-checked locking,
 * and it gets the DAO from the given context only on that first call. TrackingSender calls save
 * after a failed send and remove after a success, mirroring the in-memory CacheStore map.
 */
package org.galvalor.stark.core.task.store;

import android.content.Context;

import org.galvalor.stark.core.task.RetryEntry;
import org.galvalor.stark.core.task.dao.TrackingDao;

import java.util.HashMap;

/**
 * The tracking URLs waiting for a retry, kept in the database (table STK_T_U_R) across starts.
 */
public final class RetryStore {
    public static final Holder instance = new Holder();

    private final TrackingDao dao;

    public static final class Holder {
        private volatile RetryStore store;

        private Holder() {
        }

        public RetryStore getInstance(Context context) {
            if (store == null) {
                synchronized (RetryStore.class) {
                    if (store == null) {
                        store = new RetryStore(TrackingDao.Companion.getInstance(context));
                    }
                }
            }
            return store;
        }
    }

    private RetryStore(TrackingDao dao) {
        this.dao = dao;
    }

    public HashMap<String, RetryEntry> getAll() {
        return dao.getAllRecords();
    }

    public void remove(String url) {
        dao.deleteRecord(url);
    }

    public void save(RetryEntry entry) {
        dao.updateRecord(entry);
    }
}
