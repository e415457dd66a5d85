/*
 * Defines the SQLite database behind StrategyStore: one table in which each row holds a single
 * offer together with the position-level fields of the strategy it belongs to. The helper is a
 * process-wide singleton. Every version change, up or down, drops and recreates the table, so
 * stored rows are discarded instead of migrated.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StrategyDbHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes the framework call onUpgrade or onDowngrade, both of which wipe
     * the table.
     */
    private static final int CURRENT_DB_VERSION = 7;
    /**
     * Position-level columns (session, creation time, interval, result code and message, strategy
     * ids) are repeated on every offer row of a position; a position without offers is stored as
     * one row with an empty ad id.
     */
    public static final String TABLE_NAME = "UnitStrategy", COL_SESSION_ID = "sessionId",
            //position
            COL_AD_POSITION_ID = "adPositionId", COL_CREATE_TIME_IN_MS = "createdTimeInMS",
            COL_OFFER_CREATED_TIME_IN_MS = "offerCreatedTimeInMS",
            COL_INTERVAL = "interval", COL_RES_CODE = "resCode", COL_RES_MSG = "resMsg",

            COL_AD_ID = "adId",
            //offer
            COL_EXPIRED_TIME = "expiredTime", COL_ECHELON_LEVEL = "echelonLevel", COL_INDEX_IN_ECHELON = "indexInEchelon",
            COL_AD_TYPE = "adType",
            COL_SOURCE_TYPE = "sourceType", COL_CLASS_DATA = "classData", COL_CLASS_NAME = "className",
            COL_CLICK_TRACKING = "clickTracking", COL_IMPRESSION_TRACKING = "impressionTacking",
            COL_NO_FILLING_TRACKING = "noFillingTacking",
            COL_RES = "res", COL_BUCKET_ID = "bucketId", COL_WEIGHT = "weight",
            COL_DOWNLOAD_URL = "downloadUrl", COL_CLICK_URL = "clickUrl", COL_DEEP_LINK = "deepLink",
            COL_PACKAGE_NAME = "pkgName", COL_CONTENT_TYPE = "contentType",
            COL_STRATEGY_ID ="strategyId", COL_POLARIS_STRATEGY_ID = "polarisStrategyId";
    private static volatile StrategyDbHelper instance;
    private static String cacheName = "";

    private StrategyDbHelper(Context context) {
        super(context, "StarkStrategy", null, CURRENT_DB_VERSION);
    }

    /**
     * Double-checked locking on the volatile field creates one helper; the application context is
     * kept, and the context passed by any later call is ignored.
     */
    public static StrategyDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StrategyDbHelper.class) {
                if (instance == null) {
                    instance = new StrategyDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Position id, session id and creation time are NOT NULL, so an insert lacking any of them
        // fails and SQLiteDatabase.insert returns -1.
        String createUnitStrategyTable = "CREATE TABLE if not exists " + TABLE_NAME + '('
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + COL_AD_POSITION_ID + " TEXT NOT NULL,"
                + COL_AD_ID + " TEXT,"
                + COL_SESSION_ID + " TEXT NOT NULL,"
                + COL_ECHELON_LEVEL + " INTEGER,"
                + COL_INDEX_IN_ECHELON + " INTEGER,"
                + COL_CREATE_TIME_IN_MS + " INTEGER NOT NULL,"
                + COL_OFFER_CREATED_TIME_IN_MS + " INTEGER DEFAULT 0,"
                + COL_RES_CODE + " TEXT,"
                + COL_RES_MSG + " TEXT,"
                + COL_INTERVAL + " INTEGER DEFAULT 0,"
                + COL_EXPIRED_TIME + " INTEGER,"

                + COL_SOURCE_TYPE + " TEXT,"
                + COL_CLASS_DATA + " TEXT,"
                + COL_CLASS_NAME + " TEXT,"
                + COL_CLICK_TRACKING + " TEXT,"
                + COL_IMPRESSION_TRACKING + " TEXT,"
                + COL_NO_FILLING_TRACKING + " TEXT,"
                + COL_DOWNLOAD_URL + " TEXT,"
                + COL_CLICK_URL + " TEXT,"
                + COL_DEEP_LINK + " TEXT,"
                + COL_PACKAGE_NAME + " TEXT,"
                + COL_CONTENT_TYPE + " TEXT,"
                + COL_AD_TYPE + " TEXT,"
                + COL_BUCKET_ID + " TEXT,"
                + COL_WEIGHT + " INTEGER DEFAULT 0,"

                + COL_RES + " TEXT,"
                + COL_STRATEGY_ID + " TEXT,"
                + COL_POLARIS_STRATEGY_ID + " TEXT"
                + ')';
        // The drop lets onUpgrade reuse this method as a full reset; any SQL error is ignored.
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            sqLiteDatabase.execSQL(createUnitStrategyTable);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; here it resets the table
        // like an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
