/*
 * Reads and writes the Categories table, whose rows form a tree per application: the queries treat
 * parent 0 as top level, and other rows point at their parent's _id. Queries return open Cursors
 * for the caller to close. Writes come in three forms: insertBulkCategory for a list inside one
 * transaction, insertCategories for one row, and insertUpdateCategory for one row written with
 * replace; the bulk and replace paths pass both image strings through TravelDoorUtils.cutString
 * first.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

public class CategoriesDAO {
    private static final String TAG = CategoriesDAO.class.getSimpleName();
    private final SQLiteDatabase db;

    public CategoriesDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * application_id is compared with a quoted literal such as '7', and the result is true if at
     * least one row was deleted; every category of that application goes at once.
     */
    public boolean deleteCategoryByAppId(int application_id) {
        Log.e("CategoriesDAO", "deleteCategoryByAppId  appId: " + application_id);
        return db.delete("Categories", "application_id='" +
                application_id + "'", null) > 0;
    }

    /**
     * Narrows the delete to one _id within the application; false when no such row exists.
     */
    public boolean deleteCategoryById(int application_id, int category_id) {
        return db.delete("Categories", "application_id='" + application_id + "' AND _id = " + category_id, null) > 0;
    }

    public Cursor getAllCategories() {
        String SelectData = "SELECT * from Categories";
        return db.rawQuery(SelectData, null);
    }

    /**
     * db is final and set only in the constructor, so null is returned only when the DAO was built
     * with a null database; callers then get null instead of a Cursor.
     */
    public Cursor getAllCategoriesByApplicationId(int application_id) {
        String SelectData = "SELECT * from Categories where application_id = " + application_id;
        if (db != null) {
            return db.rawQuery(SelectData, null);
        } else {
            return null;
        }
    }

    public Cursor getAllParentCategories(int application_id) {
        String SelectData = "SELECT * from Categories where parent = 0 and application_id = "
                + application_id;
        return db.rawQuery(SelectData, null);
    }

    /**
     * Children of one parent; passing 0 as catID gives the same rows as getAllParentCategories.
     */
    public Cursor getAllSubCategories(int catID, int application_id) {
        String SelectData = "SELECT * FROM Categories where parent = " + catID
                + " and application_id = " + application_id;
        return db.rawQuery(SelectData, null);
    }

    /**
     * The name is wrapped in % on both sides, so any category whose name contains it matches;
     * SQLite's LIKE ignores ASCII case by default, and a % or _ inside name also acts as a
     * wildcard.
     */
    public Cursor getCategory(String name, int application_id) {
        String SelectCategory = "SELECT * from Categories where name like ? and application_id = "
                + application_id;
        return db.rawQuery(SelectCategory, new String[]{"%" + name + "%"});
    }

    /**
     * Self-join from a child to its parent. The cursor has two columns named name, child first
     * then parent, so read them by index 0 and 1, followed by the parent's icon and _id. A
     * top-level category yields no row unless some row has _id 0.
     */
    public Cursor getCategoryNameByCategoryId(int catID) {
        String SelectCategoryName = "SELECT CATC.name, CATP.name, CATP.icon, CATP._id FROM Categories AS CATC "
                + "JOIN Categories AS CATP "
                + "ON CATC.parent = CATP._id"
                + " WHERE CATC._id = " + catID;
        return db.rawQuery(SelectCategoryName, null);
    }

    public Cursor getIconBy_id(int _id) {
        String DB = "select icon from Categories where _id = " + _id;
        return db.rawQuery(DB, null);
    }

    public Cursor getParentBy_id(int _id) {
        String DB = "select parent from Categories where _id = " + _id;
        return db.rawQuery(DB, null);
    }

    /**
     * Substring match on name restricted to top-level categories of one application; the
     * application id is bound as text here, unlike the int used by most other queries.
     */
    public Cursor getParentCategoriesbyNameAndApplicationId(String name,
                                                            String application_id) {
        String DB = "select _id from Categories where name like ? and application_id = ? and parent = 0";
        return db.rawQuery(DB, new String[]{"%" + name + "%", String.valueOf(application_id)});
    }

    /**
     * Searches every application, since no application_id condition is applied.
     */
    public Cursor getSubCategoryByCategoryId(int ID) {
        String SelectSubCategory = "select _id,name from Categories where parent = " + ID;
        return db.rawQuery(SelectSubCategory, null);
    }

    /**
     * Exact whole-name match across all applications; the cursor holds several ids when names
     * repeat.
     */
    public Cursor getSubCategoryIdByCategoryName(String name) {
        String SelectCategoryID = "select _id from Categories where name = ?";
        return db.rawQuery(SelectCategoryID, new String[]{String.valueOf(name)});
    }

    public Cursor getSubCategoryIdByCategoryPartNameAndApplicationId(
            String name, String application_id) {
        String SelectCategoryID = "select _id from Categories where name like ? and application_id = ?";
        return db.rawQuery(SelectCategoryID, new String[]{"%" + name + "%", String.valueOf(application_id)});
    }

    /**
     * Unlike AreaDAO.insertBulkArea, a failing row is caught and printed, not thrown:
     * setTransactionSuccessful is skipped, every row of the batch is rolled back, and the method
     * returns normally.
     */
    public void insertBulkCategory(ArrayList<CategoriesBean> al) {
        SQLiteStatement sqLiteStatement = null;
        try {
            db.beginTransaction();

            String wideImage = "";
            String icon = "";

            String sql = "INSERT into Categories (_id ,name ,wide_image ,icon ,parent ,application_id ,inserted_date ,updated_date ,sort_priority)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?);";

            sqLiteStatement = db.compileStatement(sql);

            CategoriesBean categoriesBean = null;
            for (int i = 0; i < al.size(); i++) {
                categoriesBean = al.get(i);

                // The bound image values are the output of cutString, not the bean's raw strings;
                // these two locals are reassigned for every row.
                wideImage = new TravelDoorUtils().cutString(categoriesBean.getWideImage());
                icon = new TravelDoorUtils().cutString(categoriesBean.getIcon());

                // bindString throws IllegalArgumentException for a null, so a null name, parent,
                // application id, date or cut image ends the whole batch.
                sqLiteStatement.bindLong(1, categoriesBean.get_id());
                sqLiteStatement.bindString(2, categoriesBean.getName());
                sqLiteStatement.bindString(3, wideImage);
                sqLiteStatement.bindString(4, icon);
                sqLiteStatement.bindString(5, categoriesBean.getParent());
                sqLiteStatement.bindString(6, categoriesBean.getApplicationId());
                sqLiteStatement.bindString(7, categoriesBean.getInsertedDate());
                sqLiteStatement.bindString(8, categoriesBean.getUpdatedDate());
                sqLiteStatement.bindLong(9, categoriesBean.getSortPriority());
                sqLiteStatement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The statement is still null if beginTransaction or compileStatement threw; when
            // present it is closed before the transaction ends.
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            try {
                // Commits only when setTransactionSuccessful was reached; an error from ending the
                // transaction is dropped.
                db.endTransaction();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Unlike the other insert paths, this one stores both images exactly as given, without
     * cutString. The Categories table has no area_id column, so area_id is not stored.
     */
    public long insertCategories(int _id, String name, String wide_image,
                                 String icon, String parent, String application_id,
                                 String inserted_date, String updated_date, int area_id, int sortPriority) {
        ContentValues content = new ContentValues();
        content.put("_id", _id);
        content.put("name", name);
        content.put("wide_image", wide_image);
        content.put("icon", icon);
        content.put("parent", parent);
        content.put("application_id", application_id);
        content.put("inserted_date", inserted_date);
        content.put("updated_date", updated_date);
        content.put("sort_priority", sortPriority);
        // insert returns the new row ID, or -1 if SQLite rejects the row, without throwing.
        return db.insert("Categories", null, content);
    }

    /**
     * Returns true when replace produced a row ID above 0. replace runs INSERT OR REPLACE, so a
     * row that conflicts on a unique or primary key is deleted before the new one is inserted.
     */
    public boolean insertUpdateCategory(CategoriesBean cat) {
        ContentValues content = null;
        long ret = 0;
        boolean didInsert = false;
        Log.d(TAG, "insertUpdateCategory: " + cat._id + ":" + cat.name);
        try {
            String iconCatImage = new TravelDoorUtils().cutString(cat.icon);
            String wideCatImage = new TravelDoorUtils().cutString(cat.wide_image);

            // Fields are read directly from the bean, not through the getters used by
            // insertBulkCategory.
            content = new ContentValues();
            content.put("_id", cat._id);
            content.put("name", cat.name);
            content.put("wide_image", wideCatImage);
            content.put("icon", iconCatImage);
            content.put("parent", cat.parent);
            content.put("application_id", cat.application_id);
            content.put("inserted_date", cat.inserted_date);
            content.put("updated_date", cat.updated_date);
            content.put("sort_priority", cat.sort_priority);
            // replace reports failure as -1, which the check below turns into false, as does any
            // exception caught beneath.
            ret = db.replace("Categories", null, content);
            if (ret > 0) {
                didInsert = true;
            } else {
                didInsert = false;
            }

        } catch (Exception e) {
            didInsert = false;
            e.printStackTrace();
        }
        return didInsert;
    }

}
