package com.draledor.traveldoor.utils;

import android.database.Cursor;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;

import java.util.ArrayList;

/**
 * Turns query cursors into bean lists. Each call reads from row 0 whatever the cursor's position,
 * and leaves the cursor open for the caller to reuse and close.
 */
public class DataBaseUtils {

	/**
	 * For cursors over LCO_store.* rows. A row that cannot be mapped is left out.
	 */
	public static ArrayList<LCO_storeBean> getLCO_StoreByCategory_id(Cursor cursor) {
		ArrayList<LCO_storeBean> stores = new ArrayList<LCO_storeBean>();
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			LCO_storeBean store = HashMapUtils.lcoStoreCursorToBean(cursor);
			if (store != null)
				stores.add(store);
			hasRow = cursor.moveToNext();
		}
		return stores;
	}

	/**
	 * For cursors over Categories.* rows, read by position in the table's column order: _id, name,
	 * wide_image, icon, parent, application_id, inserted_date, updated_date, sort_priority.
	 */
	public static ArrayList<CategoriesBean> getAllCategories(Cursor cursor) {
		ArrayList<CategoriesBean> categories = new ArrayList<CategoriesBean>();
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			categories.add(new CategoriesBean(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8)));
			hasRow = cursor.moveToNext();
		}
		return categories;
	}
}
