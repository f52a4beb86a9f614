/*
 * Holds the Applications table's column names, used by ApplicationsDAO, and two DDL statements:
 * onCreate builds the full table with is_light_flg included, and onAddColumn adds is_light_flg to
 * a table that lacks it. The two paths define that column differently, nullable without a default
 * when created, not null with default 0 when added, so rows that existed before the column was
 * added read 0.
 */
package com.draledor.traveldoor.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ApplicationsScheme {
    public static final String TABLE_APPLICATIONS_NAME = "Applications";

    public static final String APPLICATIONS_NAME = "name";
    public static final String APPLICATIONS_COUNTRY = "country";
    public static final String APPLICATIONS_LANGUAGE = "language";
    public static final String APPLICATIONS_PLATFORM = "platform";
    public static final String APPLICATIONS_REGISTERD_DATE = "registed_date";
    public static final String APPLICATIONS_DL_NUMBER = "dl_number";
    public static final String APPLICATIONS_UPDATED_DATE = "updated_date";
    public static final String APPLICATIONS_INSERTED_DATE = "inserted_date";
    public static final String APPLICATIONS_DOWNLOAD_FLAG = "download_flag";
    public static final String APPLICATIONS_APPLICATION_ICON = "application_icon";
    public static final String APPLICATIONS_DOWNLOADING = "downloading";
    public static final String APPLICATIONS_CITY_CODE = "city_code";
    public static final String APPLICATIONS_ICON_URL = "icon_url";
    public static final String APPLICATIONS_UPDATE_NUMBER = "update_number";
    public static final String APPLICATIONS_IS_LIGHT_FLG = "is_light_flg";

    // this is it table primary key_id
    public static final String ID_APPLICATIONS = "_id";

    /**
     * The column order here decides the order SELECT * returns, and _id comes first, so
     * ApplicationsDAO.getAllApplicationsId can read index 0 as the id.
     */
    private static final String DATABASE_CREATE_APPLICATIONS = "create table "
            + TABLE_APPLICATIONS_NAME + "(" // create table Applications(
            + ID_APPLICATIONS + " integer primary key ,"
            + APPLICATIONS_NAME + " text,"
            + APPLICATIONS_COUNTRY + " text,"
            + APPLICATIONS_LANGUAGE + " text,"
            + APPLICATIONS_PLATFORM + " text,"
            + APPLICATIONS_REGISTERD_DATE + " text,"
            + APPLICATIONS_DL_NUMBER + " text,"
            + APPLICATIONS_UPDATED_DATE + " text,"
            + APPLICATIONS_INSERTED_DATE + " text , "
            + APPLICATIONS_DOWNLOAD_FLAG + " integer , "
            + APPLICATIONS_APPLICATION_ICON + " text , "
            + APPLICATIONS_DOWNLOADING + " integer ,"
            + APPLICATIONS_CITY_CODE + " text , "
            + APPLICATIONS_ICON_URL + " text , "
            + APPLICATIONS_UPDATE_NUMBER + " integer, "
            + APPLICATIONS_IS_LIGHT_FLG + " integer "
            + ");";

    /**
     * SQLite accepts NOT NULL in ALTER TABLE ADD COLUMN only because a non-null default is given;
     * every existing row then reads is_light_flg as 0.
     */
    private static final String DATABASE_ADD_COLUMN_IS_LIGHT_LFG_FLG = "alter table " + TABLE_APPLICATIONS_NAME + " add column "
            + APPLICATIONS_IS_LIGHT_FLG + " integer not null default 0;";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_APPLICATIONS);


    }

    /**
     * If the column already exists, as on a table built by onCreate, or the table is missing,
     * execSQL throws SQLException; both catch blocks log the error and return normally, so the
     * caller sees no exception either way.
     */
    public static void onAddColumn(SQLiteDatabase db) {
        try {
            db.execSQL(DATABASE_ADD_COLUMN_IS_LIGHT_LFG_FLG);
        }catch(SQLException error){
            Log.e("ApplicationScheme", "[onAddColumn] Catch SQL Error in creating column for light flag: " + error.toString());
        }catch(Exception error){
            Log.e("ApplicationScheme", "[onAddColumn] Catch Error in creating column for light flag: " + error.toString());
        }

    }

}
