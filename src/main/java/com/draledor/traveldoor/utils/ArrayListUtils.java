/*
 * Loads every lco_store row for one application id from the local SQLite database into
 * LCO_storeBean objects. The caller may pass an open database to reuse; with null, the method
 * opens its own through CreateDatabase and closes it in the finally block. Any exception is
 * printed and swallowed, so the caller always gets a list back, either empty or holding the rows
 * read before the failure.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;

import java.util.ArrayList;

public class ArrayListUtils {
	public static ArrayList<LCO_storeBean> getAllLCO_storeArrayList(Context context, int application_id, SQLiteDatabase db) {
		ArrayList<LCO_storeBean> arrayList = new ArrayList<LCO_storeBean>();

		CreateDatabase data = null;
		LCO_storeDAO db_lco_store = null;

		Boolean need_close = false;

		try {
			// need_close records whether this call opened the connection itself, and it is passed
			// on to the DAO query as well.
			if (db == null) {
				need_close = true;

				// open Database
				data = new CreateDatabase(context);
				db_lco_store = new LCO_storeDAO(data.open());

			} else {
				need_close = false;
				// use the given Database
				db_lco_store = new LCO_storeDAO(db);
			}

			// all lco_store tb query 
			Cursor accountsCursor = db_lco_store.getAllByApplicationId(application_id, need_close);
			// moveToFirst returns false on an empty result, so the loop is skipped and an empty
			// list is returned.
			boolean result = accountsCursor.moveToFirst();

			LCO_storeBean storeBean;
			while (result) {
				// Columns are looked up by name, so their order in the table does not matter, but
				// the arguments are positional and must follow the LCO_storeBean constructor
				// parameter order exactly. A column missing from the query makes getColumnIndex
				// return -1; the read then throws, and the catch leaves only the rows built so
				// far.
				storeBean = new LCO_storeBean(
						accountsCursor.getInt(accountsCursor.getColumnIndex("_id")),
						accountsCursor.getString(accountsCursor.getColumnIndex("password")),
						accountsCursor.getString(accountsCursor.getColumnIndex("funder_name")),
						accountsCursor.getString(accountsCursor.getColumnIndex("funder_email")),
						accountsCursor.getString(accountsCursor.getColumnIndex("tel_number")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_name")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_comment")),
						accountsCursor.getInt(accountsCursor.getColumnIndex("category_id")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coordinate")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("area_id")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("city")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("wide_image")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("small_image1")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("small_image2")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("small_image3")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("small_image4")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_summary")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_detail")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_rank")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_flash_news")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("facebook_url")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("website_url")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("facebook_share_flg")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_flg")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_image_url")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_information")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_info_to_show")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("PINCODE_use_number")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("PINCODE")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("user_message")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("user_image")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("user_wide_image")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("user_description")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("application_id")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("inserted_date")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("updated_date")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("last_updated_date")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("show_top")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("must_place")),
						accountsCursor.getInt(accountsCursor.getColumnIndex("wifi_flg")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("expire_date")),
						accountsCursor.getInt(accountsCursor.getColumnIndex("feature_id")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("feature_title")),
						accountsCursor.getInt(accountsCursor.getColumnIndex("feature_type")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("disp_priority")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("store_hidden_flg")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("priority")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("small_category")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_label")),
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_type")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_start_date")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("store_end_date")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("coupon_start_date")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("geo_radius")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("geo_title")),
						accountsCursor.getString(accountsCursor.getColumnIndex("geo_message")), 
						accountsCursor.getInt(accountsCursor.getColumnIndex("geo_type")),
						accountsCursor.getInt(accountsCursor.getColumnIndex("is_nearby")),
						accountsCursor.getString(accountsCursor.getColumnIndex("nearby_message")), 
						accountsCursor.getString(accountsCursor.getColumnIndex("geo_staticpage"))
						);
				arrayList.add(storeBean);
				result = accountsCursor.moveToNext();
				// Logs the bean just added; the cursor has already moved on, which does not affect
				// storeBean.
				Log.d("ArrayListUtils", storeBean.toString());
			}
			Log.d("ArrayListUtils", "getAllLCO_storeArrayList: " + arrayList.size());
			accountsCursor.close();

		} catch (Exception ex) {
			// Errors are printed, not rethrown, so callers never see a failure path from this
			// method.
			ex.printStackTrace();
		} finally {
			// data is non-null only when this method opened the database itself, so a connection
			// passed in by the caller is left open for its owner.
			if (data != null) {
				try {
					data.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Returned even after a failure, so callers cannot tell an empty table from a query error.
		return arrayList;
	}
}
