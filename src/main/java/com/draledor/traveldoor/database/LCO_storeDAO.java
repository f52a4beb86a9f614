package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

/**
 * Data access for the LCO_store table and the tables it joins: Area, Categories, Comments and
 * Coupon. Each query returns an open Cursor, and the caller owns it and must close it. This class
 * never closes one it has returned.
 */
public class LCO_storeDAO {
	// Database fields
	private final SQLiteDatabase db;

	private static final String TAG = LCO_storeDAO.class.getSimpleName();

	/**
	 * The database is supplied by the caller. This class never opens or closes it.
	 */
	public LCO_storeDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Split a comma-separated ID list, optionally wrapped in parentheses,
	 * into its trimmed items
	 */
	private static String[] splitIdList(String list) {
		// The input is trimmed first, so " (1,2) " still loses its parentheses. Only one outer
		// pair is removed. For example, "(3, 5,7)" gives ["3","5","7"]. "1,,2" keeps an empty
		// middle item, and "1,2," gives two items because split drops trailing empties. A null
		// list throws.
		String s = list.trim();
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		// The check runs after stripping, so "()" or "( )" gives an empty array instead of one
		// empty item. "".split(",") would return [""].
		if (s.trim().length() == 0) {
			return new String[0];
		}
		String[] parts = s.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Build a parenthesised list of bind placeholders
	 */
	private static String placeholders(int count) {
		// placeholders(3) gives "(?,?,?)" and placeholders(0) gives "()". The count must equal the
		// number of bind arguments passed with the query.
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.append(")").toString();
	}

	/**
	 * Delete a LCO temp data in database
	 * 
	 * @param id
	 *            the ID of LCO stored in local
	 * @return boolean if record is deleted, return true. Otherwise returns
	 *         false
	 */
	public boolean deleteLCO_StoreTemp(int id) {
		Log.i("LCO_storeDAO", "deleting LCO temp data ");
		// True when at least one row was removed. False means no store had this _id.
		return (db.delete("LCO_store", "_id=" + id, null) > 0);

	}

	/**
	 * Query LCO store by application ID
	 * 
	 * @param applicationID
	 *            the ID of application stored in local
	 * @return Cursor contain result set function all field of LCO_store table
	 */
	public Cursor getAllByApplicationId(int applicationID, boolean geo) {
		// When geo is true, only stores with geo_type below GEO_SPLASH are returned.
		String query = "SELECT * FROM LCO_store where application_id = "
				+ applicationID;
		if (geo)
			query += " AND geo_type < " + TravelDoorConstant.GEO_SPLASH;
		String currentTime = TravelDoorUtils.getCurrentDate();
		// The date window includes both its start and end dates. Dates are compared as text, so
		// getCurrentDate and the stored dates must share a format that sorts in time order.
		String temp = query + " AND store_start_date <= " + "'" + currentTime
				+ "'" + " AND store_end_date >= " + "'" + currentTime + "'";
		Log.d(TAG, "getAllByApplicationId: " + temp);
		return db.rawQuery(temp, null);
	}

	/**
	 * 
	 * @param applicationID
	 * @return the list of LCO's ID
	 */

	public Cursor getAllLCO(int applicationID) {
		String query = "SELECT _id FROM LCO_store where application_id = "
				+ applicationID;

		return db.rawQuery(query, null);
	}

	/**
	 * Get the distinct areas of stores whose category is not in the given list
	 */
	public Cursor getAllLcoStoreUniqueAreaId(int applicationId,
			String categoryList) {
		// SQLite accepts an empty IN list. With no categories given, NOT IN () excludes nothing,
		// so every area with stores is returned.
		String[] categories = splitIdList(categoryList);
		// Coordinates are ordered by length and then by text. This puts "9,5" before "10,2",
		// although plain text order would put "10,2" first.
		String query = "SELECT DISTINCT AREA._id, AREA.area_name, AREA.coordinate FROM "
				+ "LCO_store AS LCOS JOIN Area AS AREA ON LCOS.area_id = AREA._id "
				+ "WHERE LCOS.application_id = "
				+ applicationId
				+ " AND LCOS.category_id NOT IN "
				+ placeholders(categories.length)
				+ " ORDER BY length(AREA.coordinate) ASC, AREA.coordinate ASC";
		return db.rawQuery(query, categories);
	}

	/**
	 * Query local database to get all parent category IDs of LCO that have a
	 * coordinate and a geo type below splash
	 * 
	 * @param applicationId
	 *            id of application
	 * @return all parent category IDs of these LCO
	 */

	public Cursor getAllLcoStoreUniqueCatIdWithLocation(int applicationId) {
		// coordinate<>'' excludes empty coordinates, and it also excludes NULL ones because
		// NULL<>'' is not true. CATP is joined only to order the parents by their own
		// sort_priority.
		String query = "SELECT DISTINCT CAT.parent FROM "
				+ "LCO_store AS LCOS JOIN Categories AS CAT JOIN categories AS CATP ON LCOS.category_id = CAT._id AND CAT.parent = CATP._id "
				+ "WHERE LCOS.application_id = " + applicationId + " AND "
				+ "LCOS.coordinate<>'' AND geo_type < "
				+ TravelDoorConstant.GEO_SPLASH
				+ " ORDER BY CATP.sort_priority DESC ";
		return db.rawQuery(query, null);
	}

	/**
	 * Query local database to get all parent category IDs of LCO.
	 * GeoUse condition is not added
	 * 
	 * @param applicationId
	 *            id of application
	 * @return all parent category IDs of LCO
	 */
	public Cursor getAllLcoStoreUniqueParentCatId(int applicationId) {
		// Stores whose category or parent category has no Categories row are dropped by the inner
		// joins.
		String query = "SELECT DISTINCT CAT.parent FROM "
				+ "LCO_store AS LCOS JOIN Categories AS CAT JOIN categories AS CATP ON LCOS.category_id = CAT._id AND CAT.parent = CATP._id "
				+ "WHERE LCOS.application_id = " + applicationId
				+ " ORDER BY CATP.sort_priority DESC ";
		return db.rawQuery(query, null);
	}

	/**
	 * Get the distinct subcategories (id, name) of a parent category that
	 * contain stores
	 */
	public Cursor getAllLcoStoreUniqueSubCatId(int applicationId,
			int parentCatId) {
		// Only direct children of parentCatId are returned, each once, even when several stores
		// share it.
		String query = "SELECT DISTINCT CAT._id, CAT.name FROM "
				+ "LCO_store AS LCOS JOIN Categories AS CAT ON LCOS.category_id = CAT._id "
				+ "WHERE LCOS.application_id = " + applicationId
				+ " AND CAT.parent = " + parentCatId
				+ " ORDER BY CAT.sort_priority DESC ";
		return db.rawQuery(query, null);
	}

	/**
	 * Query LCO store by store ID
	 * 
	 * @param id
	 *            the ID of LCO_store stored in local
	 * @return Cursor contain the application_id of the store
	 */

	public Cursor getAppFromLCO_store(int id) {
		String query = "SELECT application_id FROM LCO_store where _id = " + id;
		return db.rawQuery(query, null);
	}

	public Cursor getCouponInfo(int storeId) {

		// A store with several coupons returns one row per coupon.
		String query = "SELECT coupon_info FROM Coupon where store_id = "
				+ storeId;
		return db.rawQuery(query, null);
	}

	public Cursor getExistLCO_StoreById(int id) {
		// Stores with geo_type at or above GEO_SPLASH are not found here. getExistLCO_StoreById2
		// finds them.
		String query = "SELECT * FROM LCO_store where _id = " + id
				+ " AND geo_type < " + TravelDoorConstant.GEO_SPLASH;
		return db.rawQuery(query, null);
	}

	public Cursor getExistLCO_StoreById2(int id) {
		String query = "SELECT * FROM LCO_store where _id = " + id;
		return db.rawQuery(query, null);
	}

	/**
	 * Get record from local database with record's ID in param inputs
	 * 
	 * @param storeIds
	 *            the IDs of LCO stores, separated by comma
	 * @return function result set
	 */
	public Cursor getExistLCO_StoreByIds(String storeIds) {
		// An empty or "()" list produces "IN ()", which matches no rows.
		String[] idArr = splitIdList(storeIds);
		String query = "SELECT * FROM LCO_store where _id in "
				+ placeholders(idArr.length);
		return db.rawQuery(query, idArr);
	}

	/**
	 * Get store_rank and category_id of a LCO whose geo type is below splash
	 * 
	 * @param currentStoreID
	 *            ID of the LCO
	 * @return Cursor contain store_rank and category_id
	 */
	public Cursor getGeofenceOtherInfo(int currentStoreID) {
		// The cursor is empty when the store's geo_type is at or above GEO_SPLASH.
		String query = "SELECT store_rank, category_id " + "FROM LCO_store "
				+ "WHERE _id = " + currentStoreID + " AND geo_type < "
				+ TravelDoorConstant.GEO_SPLASH;
		return db.rawQuery(query, null);
	}

	/**
	 * Query local database to get all geofencing stores of an application
	 * 
	 * @param applicationId
	 *            id of application
	 * @return get all geofencing stores
	 */
	public Cursor getGeofencingStores(int applicationId) {
		// Stores with a geo_radius of 0 or below are left out. Unlike most queries here, there is
		// no GEO_SPLASH filter, so every geo_type is returned.
		String query = "SELECT _id, store_name, geo_title, geo_message, coordinate, geo_radius, geo_type, geo_staticpage "
				+ "FROM LCO_store "
				+ "WHERE application_id = "
				+ applicationId
				+ " AND  geo_radius >= 1";
		return db.rawQuery(query, null);
	}

	public Cursor getInforLCO_StoreById(int id) {
		String query = "SELECT wide_image, small_image1, user_wide_image, user_image FROM LCO_store where _id = "
				+ id;
		return db.rawQuery(query, null);
	}

	/**
	 * Query LCO store by application ID
	 * 
	 * @param applicationID
	 *            the ID of application stored in local
	 * @return Cursor contain result set function 2 field _id and
	 *         last_updated_date of LCO_store table
	 */
	public Cursor getLCO_StoreIdAndLCO_StoreLastUpdateDate(int applicationID) {
		// The tab inside the string is the only separator between the table name and WHERE.
		String query = "SELECT _id, last_updated_date FROM LCO_store"
				+ "	WHERE application_id = " + applicationID;
		return db.rawQuery(query, null);
	}

	public Cursor getLatestUpdateStore(int applicationId) {
		// The newest last_updated_date is chosen by text order. The cursor is empty when the
		// application has no stores.
		String query = "SELECT last_updated_date, _id FROM LCO_store WHERE application_id="
				+ applicationId + " ORDER BY last_updated_date DESC LIMIT 1";
		return db.rawQuery(query, null);
	}

	// FEATURE LIST
	/**
	 * Get the list of stores in a feature
	 */
	public Cursor getListFeature(int applicationId, int featureType,
			int featureId) {
		// The leading tabs in each piece serve as the separators between clauses.
		String query = "SELECT _id , user_description , feature_title , user_wide_image from LCO_store "
				+ "	where application_id = "
				+ applicationId
				+ "	and feature_type = "
				+ featureType
				+ "	and feature_id = "
				+ featureId
				+ " ORDER BY disp_priority DESC";
		return db.rawQuery(query, null);
	}

	/**
	 * Get the list of stores in a feature, sorted by feature type
	 */
	public Cursor getListFeatureWithFeatureTypeSort(int applicationId,
			int featureId) {
		// Rows are grouped by feature_type, highest first, and then ordered by disp_priority
		// within each type.
		String query = "SELECT _id , user_description , store_name , user_image, store_hidden_flg  FROM LCO_store "
				+ "	WHERE application_id = "
				+ applicationId
				+ "	AND feature_id = "
				+ featureId
				+ " ORDER BY feature_type DESC, disp_priority DESC";
		return db.rawQuery(query, null);
	}

	/**
	 * get rank of LCO
	 * 
	 * @param id
	 *            ID of LCO store
	 * @return Cursor contain rank of LCO
	 */
	public Cursor getRankLCO_Store(int id) {
		String query = "SELECT store_rank FROM LCO_store where _id = " + id;
		return db.rawQuery(query, null);
	}

	/**
	 * Get a list of stores with simple and pre-computed information.
	 * 
	 * @param ids
	 *            the store IDs, separated by comma
	 * @return Cursor contain: LCO_store's _id, store_name, the average score
	 *         of the store, category _id and category parent
	 */
	public Cursor getSimpleLCO_StoreByIds(String ids) {
		String[] idArr = splitIdList(ids);
		// The third column is the unnamed AVG subquery, so it must be read by index 2. It is NULL
		// for a store with no comments. Stores whose category has no Categories row are dropped by
		// the join. Row order does not follow the order of the given IDs, and an ID listed twice
		// still yields one row.
		String query = "SELECT LCOS._id, LCOS.store_name, "
				+ "(SELECT AVG(rank_temp) FROM Comments WHERE lco_store_id = LCOS._id), CAT._id, CAT.parent FROM LCO_store AS LCOS "
				+ "JOIN Categories AS CAT ON LCOS.category_id = CAT._id "
				+ "WHERE LCOS._id IN "
				+ placeholders(idArr.length)
				+ " AND LCOS.geo_type < "
				+ TravelDoorConstant.GEO_SPLASH;

		return db.rawQuery(query, idArr);
	}

	/**
	 * Runs an empty query; the parent category is not used.
	 * 
	 * @param parentCatId
	 *            the id of the parent category
	 */
	public Cursor getStoresInParentCategory(int parentCatId) {
		String query = "";
		return db.rawQuery(query, null);
	}

	/**
	 * Query LCO store by coordinate
	 * 
	 * @param cor
	 *            latitue/longtitude
	 * @return Cursor contain result set function all field of LCO_store table
	 */
	public Cursor getTotalStoresWithCoordinate(String cor) {
		String query = "SELECT * " + " FROM LCO_store"
				+ " WHERE coordinate = ?" + " AND geo_type < "
				+ TravelDoorConstant.GEO_SPLASH;
		// String.valueOf turns a null coordinate into the text "null" instead of binding null. A
		// null coordinate therefore matches only a stored "null" text.
		return db.rawQuery(query, new String[] { String.valueOf(cor) });
	}

	public Cursor getValidCouponStore(int applicationID, String systemDate) {
		// The join yields one row per coupon, so a store with several unexpired coupons appears
		// several times. date(?) returns NULL for text it cannot parse, including "null" from a
		// null systemDate, and then no row matches. expire_date is compared as text against
		// date()'s YYYY-MM-DD form.
		String query = "SELECT LCOS.* " + " FROM LCO_store AS LCOS "
				+ "JOIN Coupon AS COUP " + "ON LCOS._id = COUP.store_id "
				+ "WHERE LCOS.application_id = " + applicationID + " "
				+ "AND LCOS.coupon_flg = 1 " + "AND COUP.expire_date >= date(?)";
		return db.rawQuery(query, new String[] { String.valueOf(systemDate) });
	}

	/**
	 * Query LCO store by wifi_flg
	 * 
	 * @param wifi
	 *            the flg to confirn LCO can use wifi location or not
	 * @return Cursor contain result set function all field of LCO_store table
	 */
	public Cursor getWifiLCO_Store(int wifi, int appId) {
		// coordinate<>'' also leaves out stores whose coordinate is NULL.
		String query = "SELECT * " + " FROM LCO_store" + " WHERE wifi_flg="
				+ wifi + " AND geo_type < " + TravelDoorConstant.GEO_SPLASH
				+ " AND application_id=" + appId + " AND coordinate<>''";
		return db.rawQuery(query, null);
	}

	public int getWifiLocationLCO_Store(int appId) {
		String query = "SELECT count(*) " + " FROM LCO_store"
				+ " WHERE wifi_flg=1 AND coordinate<>'' "
				+ " AND geo_type < " + TravelDoorConstant.GEO_SPLASH
				+ " AND application_id=" + appId;
		// count(*) always returns exactly one row, so moveToFirst succeeds and the result is 0
		// when nothing matches.
		Cursor cursor = db.rawQuery(query, null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Query local database to check if there are optional tour available or
	 * not. HiddenFlg condition is not added
	 * 
	 * @param applicationId
	 *            id of application
	 * @return int number of stores in a matching optional tour category
	 */
	public int hasAvailOptionalTour(int applicationId, String optionalTourName) {
		// LIKE '%name%' matches the name anywhere in CATP.name. SQLite's LIKE ignores ASCII case,
		// and a % or _ inside optionalTourName acts as a wildcard. Only stores whose grandparent
		// category has parent = 0 are counted.
		String query = "SELECT LCOS.* FROM "
				+ "LCO_store AS LCOS JOIN Categories AS CAT JOIN Categories AS CATP ON LCOS.category_id = CAT._id AND CAT.parent = CATP._id "
				+ "WHERE LCOS.application_id = " + applicationId + " AND "
				+ "CATP.parent = 0 AND CATP.name LIKE ?";
		Cursor cursor = db.rawQuery(query,
				new String[] { "%" + optionalTourName + "%" });
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Insert bulk LCO store into database
	 * 
	 * @param arrLcoStores
	 *            List of LCO store object need to insert
	 */
	public void insertBulkLcoStore(ArrayList<LCO_storeBean> arrLcoStores) {
		SQLiteStatement stmt = null;
		try {
			// The whole list is written in one transaction. Any exception skips
			// setTransactionSuccessful, so no row of the batch is kept, and goes to the caller.
			db.beginTransaction();

			// The statement is compiled once and reused for every row. The VALUES list has 60
			// placeholders (5 rows of 10, then 3, then 7), matching the 60 named columns. Adding a
			// column means changing the column list, the placeholder count and the bind indices
			// together.
			stmt = db
					.compileStatement("INSERT into LCO_store "
							+ "(_id ,password ,funder_name ,funder_email ,tel_number ,store_name ,store_comment "
							+ ",category_id ,coordinate ,area_id ,city ,wide_image ,small_image1 "
							+ ",small_image2 ,small_image3 ,small_image4 ,store_summary ,store_detail "
							+ ",store_rank ,store_flash_news ,facebook_url ,website_url ,facebook_share_flg "
							+ ",coupon_flg ,coupon_image_url ,coupon_information ,coupon_info_to_show "
							+ ",PINCODE_use_number ,PINCODE ,user_message ,user_image ,user_wide_image "
							+ ",user_description ,application_id ,inserted_date ,updated_date "
							+ ",last_updated_date ,show_top ,must_place ,wifi_flg ,expire_date "
							+ ",feature_id ,feature_title ,feature_type ,disp_priority ,store_hidden_flg "
							+ ",priority ,small_category ,coupon_label ,coupon_type "
							+ ",store_start_date ,store_end_date ,coupon_start_date ,geo_radius "
							+ ",geo_title ,geo_message ,geo_type ,is_nearby ,nearby_message ,geo_staticpage) "
							+ "values " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?);");
			LCO_storeBean lcoStoreBean;
			String wideImageUrl, userWideImageUrl, userImageUrl, couponImageUrl, smallImage1;

			for (int i = 0; i < arrLcoStores.size(); i++) {
				lcoStoreBean = arrLcoStores.get(i);

				wideImageUrl = new TravelDoorUtils().cutString(lcoStoreBean
						.getWide_image());
				userImageUrl = new TravelDoorUtils().cutString(lcoStoreBean
						.getUser_image());
				userWideImageUrl = new TravelDoorUtils().cutString(lcoStoreBean
						.getUser_wide_image());
				couponImageUrl = new TravelDoorUtils()
						.cutString(lcoStoreBean.getCoupon_image_url());

				// A null small image list throws here and rolls back the batch. Each
				// comma-separated item is cut and the items are joined again in the same order.
				// For example, "a,b" becomes cut(a) + "," + cut(b). String.split drops trailing
				// empty items, so "a,b," also yields two items. An empty string yields one empty
				// item.
				String[] smallImageArr = lcoStoreBean.getSmall_image1().split(
						",");

				// Cut each comma-separated small image and join them again
				smallImage1 = "";
				String smallImage1Item;

				for (int j = 0; j < smallImageArr.length; j++) {
					smallImage1Item = new TravelDoorUtils()
							.cutString(smallImageArr[j]);
					if (j == smallImageArr.length - 1) {
						smallImage1 += smallImage1Item;
					} else {
						smallImage1 += smallImage1Item + ",";
					}

				}

				// Android's bindString throws IllegalArgumentException for a null value. A single
				// null String field in any bean therefore rolls back the whole batch. Indices 2-5,
				// 11 and 14-16 are always stored as NULL by this method.
				stmt.bindLong(1, lcoStoreBean.get_id()); // _id
				stmt.bindNull(2); // password
				stmt.bindNull(3); // funder_name
				stmt.bindNull(4); // funder_email
				stmt.bindNull(5); // tel_number
				stmt.bindString(6, lcoStoreBean.getStore_name()); // store_Name
				stmt.bindString(7, lcoStoreBean.getStore_comment()); // store_comment
				stmt.bindLong(8, lcoStoreBean.getCategory_id()); // category_id
				stmt.bindString(9, lcoStoreBean.getCoordinate()); // coordinate
				stmt.bindLong(10, lcoStoreBean.getArea_id()); // area_id
				stmt.bindNull(11); // city
				stmt.bindString(12, wideImageUrl); // wide_image
				stmt.bindString(13, smallImage1); // small_image1
				stmt.bindNull(14); // small_image2
				stmt.bindNull(15); // small_image3
				stmt.bindNull(16); // small_image4
				stmt.bindString(17, lcoStoreBean.getStore_summary()); // store_summary
				stmt.bindString(18, lcoStoreBean.getStore_detail()); // store_detail
				stmt.bindString(19, lcoStoreBean.getStore_rank()); // store rank
				stmt.bindString(20, lcoStoreBean.getStore_flash_news()); // store_flash_news
				stmt.bindString(21, lcoStoreBean.getFacebook_url()); // facebook_url
				stmt.bindString(22, lcoStoreBean.getWebsite_url()); // website_url
				stmt.bindString(23, lcoStoreBean.getFacebook_share_flg()); // facebook_share_flg
				stmt.bindString(24, lcoStoreBean.getCoupon_flg()); // coupon_flg
				stmt.bindString(25, couponImageUrl); // coupon_image_url
				stmt.bindString(26, lcoStoreBean.getCoupon_information()); // coupon_information
				stmt.bindString(27, lcoStoreBean.getCoupon_info_to_show()); // coupon_info_to_show
				stmt.bindString(28, lcoStoreBean.getPINCODE_use_number()); // PINCODE_use_number
				stmt.bindString(29, lcoStoreBean.getPINCODE()); // PINCODE
				stmt.bindString(30, lcoStoreBean.getUser_message()); // user_message
				stmt.bindString(31, userImageUrl); // user_image
				stmt.bindString(32, userWideImageUrl); // user_wide_image
				stmt.bindString(33, lcoStoreBean.getUser_description()); // user_description
				stmt.bindLong(34, lcoStoreBean.getApplication_id()); // application_id
				stmt.bindString(35, lcoStoreBean.getInserted_date()); // inserted_date
				stmt.bindString(36, lcoStoreBean.getUpdated_date()); // updated_date
				stmt.bindString(37, lcoStoreBean.getLast_updated_date()); // last_updated_date
				stmt.bindString(38, lcoStoreBean.getShow_top()); // show_top
				stmt.bindString(39, lcoStoreBean.getMust_place()); // must_place
				stmt.bindLong(40, lcoStoreBean.getWifi_flg()); // wifi_flg
				stmt.bindString(41, lcoStoreBean.getExpire_date()); // expire_date
				stmt.bindLong(42, lcoStoreBean.getFeature_id()); // feature_id
				stmt.bindString(43, lcoStoreBean.getFeature_title()); // feature_title
				stmt.bindLong(44, lcoStoreBean.getFeature_type()); // feature_type
				stmt.bindLong(45, lcoStoreBean.getDisp_priority()); // disp_priority
				stmt.bindLong(46, lcoStoreBean.getStoreHiddenFlg()); // store_hidden_flg
				stmt.bindLong(47, lcoStoreBean.getPriority()); // priority
				stmt.bindString(48, lcoStoreBean.getSmall_category()); // small_category
				stmt.bindString(49, lcoStoreBean.getCoupon_label()); // coupon_label
				stmt.bindString(50, lcoStoreBean.getCoupon_type()); // coupon_type
				stmt.bindString(51, lcoStoreBean.getStore_start_date()); // store_start_date
				stmt.bindString(52, lcoStoreBean.getStore_end_date()); // store_end_date
				stmt.bindString(53, lcoStoreBean.getCoupon_start_date()); // coupon_start_date
				stmt.bindLong(54, lcoStoreBean.getGeo_radius()); // geo_radius
				stmt.bindString(55, lcoStoreBean.getGeo_title()); // geo_title
				stmt.bindString(56, lcoStoreBean.getGeo_message()); // geo_message
				stmt.bindLong(57, lcoStoreBean.getGeo_type()); // geo_type
				stmt.bindLong(58, lcoStoreBean.getIs_nearby());
				stmt.bindString(59, lcoStoreBean.getNearby_message());
				stmt.bindString(60, lcoStoreBean.getGeo_staticpage());

				// Every index from 1 to 60 is rebound before each execute, so no value from the
				// previous row carries over.
				stmt.execute();
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			try {
				// endTransaction commits only when the transaction was marked successful, and
				// otherwise rolls back. Its own failure is ignored, including the case where
				// beginTransaction had already thrown.
				db.endTransaction();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Insert all store information into DB
	 * 
	 * @param id
	 *            ID of LCO_store
	 * @param password
	 *            password of LCO
	 * @param funder_name
	 *            name of funder
	 * @param funder_email
	 * @param tel_number
	 * @param store_name
	 * @param store_comment
	 * @param category_id
	 * @param coordinate
	 * @param area_id
	 *            area ID where LCO is located
	 * @param city
	 * @param wide_image
	 *            the big image of store
	 * @param small_image1
	 * @param small_image2
	 * @param small_image3
	 * @param small_image4
	 * @param store_summary
	 *            store information
	 * @param store_detail
	 * @param store_rank
	 *            average of store rank
	 * @param store_flash_news
	 *            some flash news (new coupon, new promotion...)
	 * @param facebook_url
	 *            facebook url of store
	 * @param website_url
	 *            website url of store
	 * @param facebook_share_flg
	 *            flg to confirm store can be shared to facebook or not
	 * @param coupon_flg
	 *            flg to confirm store has coupon or not
	 * @param coupon_image_url
	 *            image of coupon
	 * @param coupon_information
	 *            information of coupon
	 * @param coupon_info_to_show
	 * @param PINCODE_use_number
	 * @param PINCODE
	 *            PINCODE of coupon
	 * @param user_message
	 *            User message of store
	 * @param user_image
	 *            User image of store
	 * @param user_wide_image
	 *            User wide image of store
	 * @param user_description
	 *            User description of store
	 * @param application_id
	 * @param inserted_date
	 * @param updated_date
	 * @param last_updated_date
	 */
	public long insertLCO_store(int id, String password, String funder_name,
			String funder_email, String tel_number, String store_name,
			String store_comment, int category_id, String coordinate,
			int area_id, String city, String wide_image, String small_image1,
			String small_image2, String small_image3, String small_image4,
			String store_summary, String store_detail, String store_rank,
			String store_flash_news, String facebook_url, String website_url,
			String facebook_share_flg, String coupon_flg,
			String coupon_image_url, String coupon_information,
			String coupon_info_to_show, String PINCODE_use_number,
			String PINCODE, String user_message, String user_image,
			String user_wide_image, String user_description,
			int application_id, String inserted_date, String updated_date,
			String last_updated_date, String show_top, String must_place,
			int wifi_flg, String expire_date, int feature_id,
			String feature_title, int feature_type, int disp_priority,
			int store_hidden_flg, int priority, String small_category,
			String coupon_label, String coupon_type, String store_start_date,
			String store_end_date, String coupon_start_date, int geo_radius,
			String geo_title, String geo_message, int geo_type, int is_nearby,
			String nearby_message, String geo_staticpage) {
		// db.insert reports a failure by returning -1 instead of throwing. Unlike the bulk insert,
		// null Strings are simply stored as NULL here.
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("password", password);
		cv.put("funder_name", funder_name);
		cv.put("funder_email", funder_email);
		cv.put("tel_number", tel_number);
		cv.put("store_name", store_name);
		cv.put("store_comment", store_comment);
		cv.put("category_id", category_id);
		cv.put("coordinate", coordinate);
		cv.put("area_id", area_id);
		cv.put("city", city);
		cv.put("wide_image", wide_image);
		cv.put("small_image1", small_image1);
		cv.put("small_image2", small_image2);
		cv.put("small_image3", small_image3);
		cv.put("small_image4", small_image4);
		cv.put("store_summary", store_summary);
		cv.put("store_detail", store_detail);
		cv.put("store_rank", store_rank);
		cv.put("store_flash_news", store_flash_news);
		cv.put("facebook_url", facebook_url);
		cv.put("website_url", website_url);
		cv.put("facebook_share_flg", facebook_share_flg);
		cv.put("coupon_flg", coupon_flg);
		cv.put("coupon_image_url", coupon_image_url);
		cv.put("coupon_information", coupon_information);
		cv.put("coupon_info_to_show", coupon_info_to_show);
		cv.put("PINCODE_use_number", PINCODE_use_number);
		cv.put("PINCODE", PINCODE);
		cv.put("user_message", user_message);
		cv.put("user_image", user_image);
		cv.put("user_wide_image", user_wide_image);
		cv.put("user_description", user_description);
		cv.put("application_id", application_id);
		cv.put("inserted_date", inserted_date);
		cv.put("updated_date", updated_date);
		cv.put("last_updated_date", last_updated_date);
		cv.put("show_top", show_top);
		cv.put("must_place", must_place);
		cv.put("wifi_flg", wifi_flg);
		cv.put("expire_date", expire_date);
		cv.put("feature_id", feature_id);
		cv.put("feature_title", feature_title);
		cv.put("feature_type", feature_type);
		cv.put("disp_priority", disp_priority);
		cv.put("store_hidden_flg", store_hidden_flg);
		cv.put("priority", priority);
		cv.put("small_category", small_category);
		cv.put("coupon_label", coupon_label);
		cv.put("coupon_type", coupon_type);
		cv.put("store_start_date", store_start_date);
		cv.put("store_end_date", store_end_date);
		cv.put("coupon_start_date", coupon_start_date);
		cv.put("geo_radius", geo_radius);
		cv.put("geo_title", geo_title);
		cv.put("geo_message", geo_message);
		cv.put("geo_type", geo_type);
		cv.put("is_nearby", is_nearby);
		cv.put("nearby_message", nearby_message);
		cv.put("geo_staticpage", geo_staticpage);

		Log.i(TAG, "insertLCO_store: _id = " + id);

		return db.insert("LCO_store", null, cv);
	}

	/**
	 * Updates all fields of a LCO store entry.
	 */
	public int updateLCO_Store(int id, String password, String funder_name,
			String funder_email, String tel_number, String store_name,
			String store_comment, int category_id, String coordinate,
			int area_id, String city, String wide_image, String small_image1,
			String small_image2, String small_image3, String small_image4,
			String store_summary, String store_detail, String store_rank,
			String store_flash_news, String facebook_url, String website_url,
			String facebook_share_flg, String coupon_flg,
			String coupon_image_url, String coupon_information,
			String coupon_info_to_show, String PINCODE_use_number,
			String PINCODE, String user_message, String user_image,
			String user_wide_image, String user_description,
			int application_id, String inserted_date, String updated_date,
			String last_updated_date, String show_top, String must_place,
			int wifi_flg, String expire_date, int feature_id,
			String feature_title, int feature_type, int disp_priority,
			int store_hidden_flg, int priority, String small_category,
			String coupon_label, String coupon_type, String store_start_date,
			String store_end_date, String coupon_start_date, int geo_radius,
			String geo_title, String geo_message, int geo_type, int is_nearby,
			String nearby_message, String geo_staticpage) {
		// _id is not put into the values, so the key never changes. The result is the number of
		// rows changed, and 0 means no store has this id.
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		cv.put("funder_name", funder_name);
		cv.put("funder_email", funder_email);
		cv.put("tel_number", tel_number);
		cv.put("store_name", store_name);
		cv.put("store_comment", store_comment);
		cv.put("category_id", category_id);
		cv.put("coordinate", coordinate);
		cv.put("area_id", area_id);
		cv.put("city", city);
		cv.put("wide_image", wide_image);
		cv.put("small_image1", small_image1);
		cv.put("small_image2", small_image2);
		cv.put("small_image3", small_image3);
		cv.put("small_image4", small_image4);
		cv.put("store_summary", store_summary);
		cv.put("store_detail", store_detail);
		cv.put("store_rank", store_rank);
		cv.put("store_flash_news", store_flash_news);
		cv.put("facebook_url", facebook_url);
		cv.put("website_url", website_url);
		cv.put("facebook_share_flg", facebook_share_flg);
		cv.put("coupon_flg", coupon_flg);
		cv.put("coupon_image_url", coupon_image_url);
		cv.put("coupon_information", coupon_information);
		cv.put("coupon_info_to_show", coupon_info_to_show);
		cv.put("PINCODE_use_number", PINCODE_use_number);
		cv.put("PINCODE", PINCODE);
		cv.put("user_message", user_message);
		cv.put("user_image", user_image);
		cv.put("user_wide_image", user_wide_image);
		cv.put("user_description", user_description);
		cv.put("application_id", application_id);
		cv.put("inserted_date", inserted_date);
		cv.put("updated_date", updated_date);
		cv.put("last_updated_date", last_updated_date);
		cv.put("show_top", show_top);

		cv.put("must_place", must_place);
		cv.put("wifi_flg", wifi_flg);

		cv.put("expire_date", expire_date);
		cv.put("feature_id", feature_id);
		cv.put("feature_title", feature_title);
		cv.put("feature_type", feature_type);
		cv.put("disp_priority", disp_priority);
		cv.put("store_hidden_flg", store_hidden_flg);
		cv.put("priority", priority);
		cv.put("small_category", small_category);
		cv.put("coupon_label", coupon_label);
		cv.put("coupon_type", coupon_type);
		cv.put("store_start_date", store_start_date);
		cv.put("store_end_date", store_end_date);
		cv.put("coupon_start_date", coupon_start_date);
		cv.put("geo_radius", geo_radius);
		cv.put("geo_title", geo_title);
		cv.put("geo_message", geo_message);
		cv.put("geo_type", geo_type);
		cv.put("is_nearby", is_nearby);
		cv.put("nearby_message", nearby_message);
		cv.put("geo_staticpage", geo_staticpage);

		return db.update("LCO_store", cv, "_id = " + id, null);
	}

	/**
	 * Update a LCO temp data in database
	 * 
	 * @param id
	 *            the ID of LCO stored in local
	 * @param last_updated_date
	 *            the last updated date of LCO
	 * @return number of rows updated
	 */
	public int updateLCO_StoreTemp(int id, String last_updated_date) {

		// Only last_updated_date changes, and every other column keeps its value.
		ContentValues cv = new ContentValues();
		cv.put("last_updated_date", last_updated_date);

		return db.update("LCO_store", cv, "_id = " + id, null);
	}

	/**
	 * updating rank of LCO
	 * 
	 * @param id
	 *            ID of LCO
	 * @param rank
	 *            rank of LCO
	 * @return number of rows updated
	 */
	public int updateRank(int id, String rank) {
		// The rank is stored as text, the same way the inserts store it.
		ContentValues cv = new ContentValues();
		cv.put("store_rank", rank);

		return db.update("LCO_store", cv, "_id = " + id, null);
	}

}
