/*
 * Manages bookmarks that tie a store, by store_id or by lco_store_id, to a category, area and
 * application. Inserts let SQLite assign _id, and deletes remove every row matching one store key.
 * The two join queries share the same filter over LCO_store: one returns the store rows, the other
 * only whether any exist.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.BookMarkScheme.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookMarkDAO {
    private final SQLiteDatabase db;

    public BookMarkDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * lco_store_id is not unique, so this removes every bookmark for that store and returns true
     * if at least one row went.
     */
    public boolean deleteBookMarkByLCO_store_id(int lco_store_id) {
        return db.delete(TABLE_BOOKMARK_NAME, BOOKMARK_LCO_STORE_ID + "="
                + lco_store_id, null) > 0;
    }

    public boolean deleteBookMarkBySNS_store_id(int store_id) {
        return db.delete(TABLE_BOOKMARK_NAME, BOOKMARK_STORE_ID + "="
                + store_id, null) > 0;
    }

    public Cursor getAllByApplicationId(int application_id) {
        String SelectData = "SELECT * from " + TABLE_BOOKMARK_NAME + " where "
                + BOOKMARK_APPLICATION_ID + " =" + application_id;
        return db.rawQuery(SelectData, null);
    }

    /**
     * Returns only LCO_store columns. A NULL coordinate fails the <>'' test just as an empty one
     * does, so stores without coordinates and hidden stores are left out. A store bookmarked twice
     * for the same application appears twice.
     */
    public Cursor getBookmarkedStore(int application_id) {
        String SelectData = "SELECT LCOS.* "
                + " FROM " + TABLE_BOOKMARK_NAME + " AS BM"
                + " JOIN LCO_store AS LCOS"
                + " ON BM." + BOOKMARK_LCO_STORE_ID + " = LCOS._id"
                + " WHERE BM." + BOOKMARK_APPLICATION_ID + " =" + application_id
                + " AND LCOS.coordinate<>''"
                + " AND LCOS.store_hidden_flg = 0 ";

        return db.rawQuery(SelectData, null);
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst succeeds and the result is true exactly when
     * getBookmarkedStore would return at least one row; the cursor is closed here.
     */
    public boolean getTotalBookmarkWithCoord(int application_id) {
        boolean ret = false;
        String SelectData = "SELECT COUNT(*)"
                + " FROM " + TABLE_BOOKMARK_NAME + " AS BM"
                + " JOIN LCO_store AS LCOS"
                + " ON BM." + BOOKMARK_LCO_STORE_ID + " = LCOS._id"
                + " WHERE BM." + BOOKMARK_APPLICATION_ID + " =" + application_id
                + " AND LCOS.coordinate<>''"
                + " AND LCOS.store_hidden_flg = 0 ";

        Cursor cur = db.rawQuery(SelectData, null);
        if (cur.moveToFirst() && cur.getInt(0) > 0) ret = true;
        cur.close();
        return ret;
    }

    public Cursor getExistBookMarkFromLCO_Store(int lco_store_id) {
        String SelectData = "SELECT * from " + TABLE_BOOKMARK_NAME + " where "
                + BOOKMARK_LCO_STORE_ID + " =" + lco_store_id;
        return db.rawQuery(SelectData, null);
    }

    public Cursor getExistBookMarkFromStore(int store_id) {
        String SelectData = "SELECT * from " + TABLE_BOOKMARK_NAME + " where "
                + BOOKMARK_STORE_ID + " =" + store_id;
        return db.rawQuery(SelectData, null);
    }

    /**
     * _id is omitted so AUTOINCREMENT assigns it; insert returns that new id, or -1 if the row is
     * not stored.
     */
    public long insertBookMark(int category_id, int store_id, int lco_store_id,
                               int area_id, int application_id) {
        ContentValues content = new ContentValues();
        content.put(BOOKMARK_CATEGORY_ID, category_id);
        content.put(BOOKMARK_STORE_ID, store_id);
        content.put(BOOKMARK_LCO_STORE_ID, lco_store_id);
        content.put(BOOKMARK_AREA_ID, area_id);
        content.put(BOOKMARK_APPLICATION_ID, application_id);
        return db.insert(TABLE_BOOKMARK_NAME, null, content);
    }
}
