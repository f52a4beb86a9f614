package com.draledor.traveldoor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CategoriesScheme;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.database.LCO_storeScheme;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseUtilsTest {

    private static void category(SQLiteDatabase db, int id, String name, int parent, int sortPriority) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("icon", "icon" + id + ".png");
        values.put("parent", parent);
        values.put("application_id", 176);
        values.put("sort_priority", sortPriority);
        db.insertOrThrow("Categories", null, values);
    }

    private static void store(SQLiteDatabase db, int id, int categoryId, String coordinate) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("store_name", "Store " + id);
        values.put("category_id", categoryId);
        values.put("coordinate", coordinate);
        values.put("geo_type", 0);
        values.put("application_id", 176);
        values.put("feature_id", 0);
        values.put("feature_title", "");
        values.put("feature_type", 0);
        values.put("disp_priority", 0);
        values.put("store_hidden_flg", 0);
        db.insertOrThrow("LCO_store", null, values);
    }

    @Test
    public void categoryPinsComeFromTheStoresOfItsSubcategories() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        CategoriesScheme.onCreate(db);
        LCO_storeScheme.onCreate(db);
        category(db, 10, "Eat", 0, 2);
        category(db, 11, "Noodles", 10, 1);
        category(db, 20, "Shop", 0, 1);
        category(db, 21, "Gifts", 20, 1);
        store(db, 1, 11, "21.28:-157.83");
        store(db, 2, 11, "21.30:-157.85");
        store(db, 3, 21, "21.27:-157.82");
        store(db, 4, 11, "");

        Cursor cursor = new DataBaseCommon(db).getLCO_StoreByCategory_id(10);
        // Callers may have moved the cursor already; the list still starts at the first row.
        cursor.moveToLast();
        ArrayList<LCO_storeBean> stores = DataBaseUtils.getLCO_StoreByCategory_id(cursor);
        assertFalse(cursor.isClosed());
        assertEquals(2, stores.size());
        assertEquals(1, stores.get(0).get_id());
        assertEquals("Store 1", stores.get(0).getStore_name());
        assertEquals(11, stores.get(0).getCategory_id());
        assertEquals("21.28:-157.83", stores.get(0).getCoordinate());
        assertEquals("21.30:-157.85", stores.get(1).getCoordinate());

        ArrayList<CategoriesBean> parents = DataBaseUtils.getAllCategories(new CategoriesDAO(db).getAllParentCategories(176));
        assertEquals(2, parents.size());
        assertEquals(10, parents.get(0)._id);
        assertEquals("Eat", parents.get(0).getName());
        assertEquals("icon10.png", parents.get(0).getIcon());
        assertEquals(2, parents.get(0).getSortPriority());
    }
}
