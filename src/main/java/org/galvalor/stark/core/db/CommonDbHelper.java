/*
 * Opens the SQLite database named stark_common at schema version 1 and creates its two tables. One
 * holds offer records keyed by a unique o_id; the other holds per-unit request tracking keyed by a
 * unique t_u, with a count that defaults to 0.
 */
package org.galvalor.stark.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommonDbHelper extends SQLiteOpenHelper {

    private static String emptyValue = "";

    public CommonDbHelper(Context context) {
        super(context, "stark_common", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any SQL error is swallowed, so a failed create leaves the tables missing without telling
        // the caller.
        try {
            // create offer table
            String createOfferTable = "CREATE TABLE if not exists STK_O_E(id INTEGER PRIMARY KEY AUTOINCREMENT,o_id TEXT UNIQUE NOT NULL,o_l TEXT,o_d TEXT ,o_iu TEXT ,o_bu TEXT ,o_s TEXT NOT NULL,o_t TEXT NOT NULL,o_c TEXT )";
            db.execSQL(createOfferTable);

            // create cumulative unit request table
            String createTrackingTable = "CREATE TABLE if not exists STK_T_U_R(id INTEGER PRIMARY KEY AUTOINCREMENT,t_u TEXT UNIQUE NOT NULL,t_u_r_c INTEGER DEFAULT 0,t_u_f_t TEXT NOT NULL,t_u_r_t TEXT NOT NULL)";
            db.execSQL(createTrackingTable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements use if not exists, so an upgrade only adds tables that are missing;
        // existing tables keep their old columns and rows.
        onCreate(db);
    }

}
