/*
 * Reads and writes rows of the Applications table for callers that hold an open SQLiteDatabase.
 * Queries return Cursors that the caller must close, except getAllApplicationsId, which drains and
 * closes its own cursor into a set of ids. Every update and the delete target one row by _id, the
 * primary key, so their counts are 0 or 1. Integer arguments are written into the SQL text as
 * decimal digits, while language strings are bound through ? placeholders.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.ApplicationsScheme.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ApplicationsDAO {
    private final SQLiteDatabase db;

    public ApplicationsDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * True only when a row with that _id existed and was removed; delete returns the number of
     * rows affected, and _id is unique.
     */
    public boolean deleteApplicationById(int applications_id) {
        return db.delete(TABLE_APPLICATIONS_NAME, ID_APPLICATIONS + "="
                + applications_id, null) > 0;
    }

    /**
     * SELECT * yields columns in table order, so index 0 is _id; getAllApplicationsId depends on
     * that.
     */
    public Cursor getAllApplications() {
        String SelectAlldata = "SELECT * from Applications";
        return db.rawQuery(SelectAlldata, null);
    }

    public Cursor getAllApplicationsById(int id) {
        String SelectAlldata = "SELECT * from Applications where _id = " + id;
        return db.rawQuery(SelectAlldata, null);
    }

    /**
     * String.valueOf leaves a non-null language unchanged; a null one is bound as the text "null",
     * so rows with a NULL language are never matched.
     */
    public Cursor getAllApplicationsByLanguage(String language) {
        String SelectAlldata = "SELECT * from Applications where " + APPLICATIONS_LANGUAGE + " = ?";
        return db.rawQuery(SelectAlldata, new String[]{String.valueOf(language)});
    }

    /**
     * Combines the bound language with download_flag written as a literal number; both conditions
     * must hold.
     */
    public Cursor getAllApplicationsByLanguageAndDownloadFlag(String language,
                                                              int download_flag) {
        String SelectAlldata = "SELECT * from Applications where "
                + APPLICATIONS_LANGUAGE + " = ? and "
                + APPLICATIONS_DOWNLOAD_FLAG + " =" + download_flag;
        return db.rawQuery(SelectAlldata, new String[]{String.valueOf(language)});
    }

    /**
     * On an empty table moveToFirst fails and isAfterLast is already true, so the loop is skipped
     * and an empty set is returned. The cursor is closed here, so callers get only the ids.
     */
    public Set<Integer> getAllApplicationsId() {
        Cursor c = getAllApplications();
        Set<Integer> set = new HashSet<Integer>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            set.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return set;
    }

    public Cursor getApplicationsByIdAndDownloading(int id, int downloading) {
        String SelectAlldata = "SELECT * from Applications where _id = " + id
                + " and " + APPLICATIONS_DOWNLOADING + " =" + downloading;
        return db.rawQuery(SelectAlldata, null);
    }

    /**
     * MAX over an empty table still returns one row, and its value is NULL rather than a number.
     */
    public Cursor getMaxID() {
        String SelectAlldata = "SELECT MAX(_id) from Applications";
        return db.rawQuery(SelectAlldata, null);
    }

    /**
     * Returns a one-column cursor holding update_number, empty when no row has that _id.
     */
    public Cursor getUpdateNumber(int applications_id) {
        String SelectUpdateNumber = "SELECT " + APPLICATIONS_UPDATE_NUMBER
                + " from Applications where _id =" + applications_id;
        return db.rawQuery(SelectUpdateNumber, null);
    }

    /**
     * Every column including _id is supplied, so no id is generated; insert returns the row ID,
     * equal to id, or -1 when the row cannot be stored, such as when the id already exists.
     */
    public long insertApplications(int id, String name, String country,
                                   String language, String platform, String registed_date,
                                   String dl_number, String updated_date, String inserted_date,
                                   int download_flag, String application_icon, int downloading,
                                   String city_code, String icon_url, int update_number, int is_light_flg) {
        ContentValues content = new ContentValues();
        content.put(ID_APPLICATIONS, id);
        content.put(APPLICATIONS_NAME, name);
        content.put(APPLICATIONS_COUNTRY, country);
        content.put(APPLICATIONS_LANGUAGE, language);
        content.put(APPLICATIONS_PLATFORM, platform);
        content.put(APPLICATIONS_REGISTERD_DATE, registed_date);
        content.put(APPLICATIONS_DL_NUMBER, dl_number);
        content.put(APPLICATIONS_UPDATED_DATE, updated_date);
        content.put(APPLICATIONS_INSERTED_DATE, inserted_date);
        content.put(APPLICATIONS_DOWNLOAD_FLAG, download_flag);
        content.put(APPLICATIONS_APPLICATION_ICON, application_icon);
        content.put(APPLICATIONS_DOWNLOADING, downloading);
        content.put(APPLICATIONS_CITY_CODE, city_code);
        content.put(APPLICATIONS_ICON_URL, icon_url);
        content.put(APPLICATIONS_UPDATE_NUMBER, update_number);
        content.put(APPLICATIONS_IS_LIGHT_FLG, is_light_flg);
        return db.insert(TABLE_APPLICATIONS_NAME, null, content);
    }

    /**
     * Sets update_number and updated_date together for one application and returns the number of
     * rows changed, 0 if the id is unknown. The log line runs before the update, so it appears
     * even when nothing changes.
     */
    public int updateAppUpdateSizeNDate(int updateSize, String updatedDate,
                                        int id) {
        Log.i("TEST", "ID: " + id + " with size: " + updateSize
                + " and last update date:" + updatedDate);
        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_UPDATE_NUMBER, updateSize);
        content.put(APPLICATIONS_UPDATED_DATE, updatedDate);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + id, null);
    }

    /**
     * Rewrites only the display fields name, icon, icon URL and the light flag; download state and
     * dates are left as they are.
     */
    public int updateApplicationsById(String name, String application_icon,
                                      String icon_url, int applications_id, int is_light_flg) {
        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_NAME, name);
        content.put(APPLICATIONS_APPLICATION_ICON, application_icon);
        content.put(APPLICATIONS_ICON_URL, icon_url);
        content.put(APPLICATIONS_IS_LIGHT_FLG, is_light_flg);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + applications_id, null);
    }

    /**
     * Changes download_flag and updated_date but leaves inserted_date alone;
     * updateApplicationsDownloadTime is the variant that also replaces inserted_date.
     */
    public int updateApplicationsDownloadFlag(int download_flag,
                                              String updated_date, int applications_id) {
        Log.i("TEST", "ID: " + applications_id + " with downloadFlag: "
                + download_flag);

        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_DOWNLOAD_FLAG, download_flag);
        content.put(APPLICATIONS_UPDATED_DATE, updated_date);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + applications_id, null);
    }

    public int updateApplicationsDownloadTime(int download_flag,
                                              String updated_date, int applications_id, String inserted_date) {
        Log.i("TEST", "ID: " + applications_id + " with downloadFlag: "
                + download_flag);

        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_DOWNLOAD_FLAG, download_flag);
        content.put(APPLICATIONS_UPDATED_DATE, updated_date);
        content.put(APPLICATIONS_INSERTED_DATE, inserted_date);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + applications_id, null);
    }

    /**
     * Only the downloading column changes; getApplicationsByIdAndDownloading reads it back
     * together with the id.
     */
    public int updateApplicationsDownloading(int downloading,
                                             int applications_id) {
        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_DOWNLOADING, downloading);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + applications_id, null);
    }

    /**
     * Writes update_number alone; updateAppUpdateSizeNDate writes it together with a date.
     */
    public int updateApplicationsUpdateNumberById(int update_number,
                                                  int applications_id) {
        ContentValues content = new ContentValues();
        content.put(APPLICATIONS_UPDATE_NUMBER, update_number);
        return db.update(TABLE_APPLICATIONS_NAME, content, ID_APPLICATIONS
                + " = " + applications_id, null);
    }

}
