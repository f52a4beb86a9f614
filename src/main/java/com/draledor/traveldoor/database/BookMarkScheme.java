/*
 * Defines the BookMark table and its creation statement, used by BookMarkDAO and run once by
 * onCreate.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookMarkScheme {
    public static final String TABLE_BOOKMARK_NAME = "BookMark";

    public static final String BOOKMARK_CATEGORY_ID = "category_id";
    public static final String BOOKMARK_STORE_ID = "store_id";
    public static final String BOOKMARK_LCO_STORE_ID = "lco_store_id";
    public static final String BOOKMARK_AREA_ID = "area_id";
    public static final String BOOKMARK_APPLICATION_ID = "application_id";
    // this is it table primary key_id
    public static final String ID_BOOKMARK = "_id";

    /**
     * Unlike Account, Applications and Area, _id here uses AUTOINCREMENT and is never supplied by
     * BookMarkDAO, so SQLite picks ids larger than any used before and does not reuse a deleted
     * one.
     */
    private static final String DATABASE_CREATE_BOOKMARK = "create table "
            + TABLE_BOOKMARK_NAME + "(" + ID_BOOKMARK
            + " integer primary key  autoincrement ," + BOOKMARK_CATEGORY_ID
            + " integer," + BOOKMARK_STORE_ID + " integer,"
            + BOOKMARK_LCO_STORE_ID + " integer," + BOOKMARK_AREA_ID
            + " integer," + BOOKMARK_APPLICATION_ID + " integer" + ");";

    /**
     * No IF NOT EXISTS: running it against a database that already has BookMark throws
     * SQLException.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.i("onCreate", "onCreate BOOKMARK table");
        db.execSQL(DATABASE_CREATE_BOOKMARK);
    }

}
