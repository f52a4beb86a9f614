/*
 * Read-only query helpers over a caller-supplied SQLiteDatabase, covering stores, LCO_store
 * entries, bookmarks, coupons, categories, areas and applications. Each method builds one SQL
 * string and passes it to rawQuery. All but getInfoApp build it by concatenating int arguments.
 * The returned Cursor belongs to the caller, who closes it when done. Most store lookups join
 * X.category_id to Categories._id and filter on Categories.parent, so they return everything filed
 * under the child categories of one parent. Area filters compare an int with Area.coordinate, and
 * the random lists use ORDER BY RANDOM() with a LIMIT. The database handle is the only state, and
 * no call order is required.
 */
package com.draledor.traveldoor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseCommon {
	
	/**
	 * Every query runs on this handle, so it has to stay open for as long as any Cursor returned
	 * here is being read.
	 */
	private final SQLiteDatabase db;
	
	public DataBaseCommon(SQLiteDatabase db){
		this.db = db;
	}
	
		/**
		 * The parentheses keep the OR inside the application_id test, because SQL binds AND
		 * tighter than OR; without them every shared_flg = 2 row of any application would match.
		 */
		public Cursor getStoreAll1(int app_id){
			String sql = "select * from Store where application_id = "+ app_id
					+ " and (shared_flg = 0 or shared_flg = 2) ";
			return db.rawQuery(sql, null);
		}
		
		/**
		 * category_id is compared with Categories.parent, so the rows are stores in any child
		 * category of that parent, not in the parent itself, again limited to shared_flg 0 or 2.
		 */
		public Cursor getStoreByCategory_id1(int category_id){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = " + category_id
					+ " and Categories._id=Store.category_id and (shared_flg = 0 or shared_flg = 2)";
			return db.rawQuery(sql, null);
		}
		
		
		/**
		 * Narrows the parent-category join to one exact shared_flg and wifi_flg.
		 * getStoreByCategory_id1Wifi below builds identical SQL, so both return the same rows for
		 * the same arguments.
		 */
		public Cursor getStoreByCategory_idWifi(int shared_flg, int category_id, int wifi_flg){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = "
					+ category_id
					+ " and Categories._id=Store.category_id and shared_flg = "+ shared_flg +" and wifi_flg = "+ wifi_flg;
			return db.rawQuery(sql, null);
		}
		
		
		public Cursor getStoreByCategory_id1Wifi(int shared_flg, int category_id, int wifi_flg){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = "
					+ category_id
					+ " and Categories._id=Store.category_id and shared_flg = "+ shared_flg +" and wifi_flg = "+ wifi_flg;
			return db.rawQuery(sql, null);
		}
		
		
		/**
		 * Applies only the shared_flg filter to the parent-category join. The two-argument
		 * getStoreByCategory_id2 builds the identical query.
		 */
		public Cursor getStoreByCategory_id(int shared_flg, int category_id){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = "
					+ category_id
					+ " and Categories._id=Store.category_id and shared_flg = "+ shared_flg;
			return db.rawQuery(sql, null);
		}
		
		
		/**
		 * Same join as getStoreByCategory_id, with all_share_flg as one more exact match.
		 */
		public Cursor getStoreByCategory_id2(int shared_flg, int category_id, int all_share_flg){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = "
					+ category_id
					+ " and Categories._id=Store.category_id and shared_flg = "+ shared_flg 
					+ " and all_share_flg = "+ all_share_flg;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getStoreByCategory_id2(int shared_flg, int category_id){
			String sql = "select Store.* "
					+ " from Categories ,Store where Categories.parent = "
					+ category_id
					+ " and Categories._id=Store.category_id and shared_flg = "+ shared_flg;
			return db.rawQuery(sql, null);
		}
		
		/**
		 * LCO_store form of the parent-category join, filtered by wifi_flg alone, with no
		 * shared_flg test.
		 */
		public Cursor getLCO_StoreByCategory_idWifi(int category_id, int wifi_flg){
			String sql = "select LCO_store.* "
					+ " from Categories ,LCO_store where Categories.parent = "
					+ category_id
					+ " and Categories._id=LCO_store.category_id "
					+ " and wifi_flg = "+ wifi_flg;
			return db.rawQuery(sql, null);
		}
		
		
		/**
		 * Keeps rows with geo_type below 2 and a non-empty coordinate. A NULL coordinate drops out
		 * as well, because NULL != '' evaluates to NULL in SQL and the row is not selected.
		 */
		public Cursor getLCO_StoreByCategory_id(int category_id){
			String sql = "SELECT LCO_store.* "
					+ " FROM Categories ,LCO_store WHERE Categories.parent = "
					+ category_id
					+ " AND Categories._id=LCO_store.category_id" +
					" AND LCO_store.geo_type < 2 AND LCO_store.coordinate!=''";
			return db.rawQuery(sql, null);
		}
		
		
		//BookMark
		public Cursor getAllLCOStoreBookMark(int app_id){
			// A bookmark of an LCO_store row has a non-zero lco_store_id, and one of a Store row
			// has a non-zero store_id. getExistBookMarkAllLCO applies the same two tests in the
			// other order and returns the same rows.
			String sql = "SELECT * from BookMark where lco_store_id != 0 and application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllSNSBookMark(int app_id){
			String sql = "SELECT * from BookMark where store_id != 0 and application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getBookMarkInfo(int app_id){
			// Only the lco_store_id = 0 test is applied, so every non-LCO bookmark of the
			// application comes back, including any whose store_id is also 0.
			String sql = "select * from BookMark where lco_store_id = 0 and application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getExistBookMarkAllLCO(int app_id){
			String sql = "SELECT * from BookMark where application_id ="+ app_id + " and lco_store_id != 0";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getExistBookMarkAll(int app_id){
			String sql = "SELECT * from BookMark where application_id ="+ app_id + " and store_id != 0";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getExistBookMarkFromBookMarkByCategoryId(int category_id){
			// Filters on BookMark.category_id directly, with no join to Categories, so it matches
			// that exact category rather than the children of a parent.
			String sql = "SELECT * from BookMark where category_id ="+ category_id + " and store_id != 0";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getExistBookMarkFromBookMarkByCategoryIdLCO(int category_id){
			String sql = "SELECT * from BookMark where category_id ="+ category_id + " and lco_store_id != 0";
			return db.rawQuery(sql, null);
		}




		public Cursor getInfoCoupon(int _id){
			// The argument is matched against Coupon.store_id, the column the coupon list queries
			// below join to LCO_store._id.
			String sql = "SELECT * from Coupon where store_id =" + _id ;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getInfoApp(String language){
			// The only query here that binds its argument instead of concatenating it.
			// String.valueOf turns a null language into the text "null", so a null argument looks
			// for that text, not for SQL NULL.
			String sql = "select * from Applications where language = ?";
			return db.rawQuery(sql, new String[]{String.valueOf(language)});
		}
		
		public Cursor getLatLonFromStoreByStoreIdBookMark(int _id){
			// Keys on Store.store_id, whereas getSNS_StoreInfo keys on Store._id and the LCO_store
			// variants below key on LCO_store._id. Store rows also return all_share_flg next to
			// coordinate.
			String sql = "SELECT coordinate , all_share_flg FROM Store where store_id = "+ _id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getLatLonFromStoreByStoreIdBookMarkWifi(int _id, int wifi_flg){
			String sql = "SELECT coordinate, all_share_flg FROM Store where store_id = "+ _id + " and wifi_flg = "+wifi_flg;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getLatLonFromStoreByStoreIdBookMarkLCO(int _id){
			String sql = "SELECT coordinate FROM LCO_store where _id = "+ _id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getLatLonFromStoreByStoreIdBookMarkLCOWifi(int _id, int wifi_flg){
			String sql = "SELECT coordinate FROM LCO_store where _id = "+ _id +" and wifi_flg = "+ wifi_flg;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListSubCategoryByParent(int parent_id){
			String sql = "SELECT * from Categories where parent =" + parent_id ;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllStore(int shared_flg, int application_id, int category_id){
			// The last argument serves only as the LIMIT count, and ORDER BY RANDOM() draws a
			// fresh sample on each call. For example 5 gives up to five rows, 0 gives none, and
			// SQLite treats a negative LIMIT as no limit.
			String sql = "select * from Store where application_id = "+ application_id +" and shared_flg = "+ shared_flg + " ORDER BY RANDOM() LIMIT "+ category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllStore2(int shared_flg, int application_id, int all_share_flg, int category_id){
			String sql = "select * from Store where application_id = "+ application_id +" and shared_flg = "+ shared_flg +" and all_share_flg = "+  all_share_flg + " ORDER BY RANDOM() LIMIT "+ category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllStoreWifi(int shared_flg, int application_id, int wifi_flg, int category_id){
			String sql = "select * from Store where application_id = "+ application_id +" and shared_flg = "+ shared_flg +" and wifi_flg = "+ wifi_flg+ " ORDER BY RANDOM() LIMIT "+ category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllLCO_store(int application_mode, int category_id){
			// application_mode is compared with application_id, and the last argument again sets
			// the size of the random sample.
			String sql = "select * from LCO_store where application_id = "+ application_mode + " ORDER BY RANDOM() LIMIT "+ category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllLCO_storeWifi(int application_mode, int wifi_flg, int category_id){
			String sql = "select * from LCO_store where application_id = "+ application_mode +" and wifi_flg = "+ wifi_flg+ " ORDER BY RANDOM() LIMIT "+ category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getEntryInfo(int stockId){
			// The fixed column list lets callers read by position: 0 user_description, 1
			// user_image, 2 store_name, 3 store_hidden_flg.
			String sql = "SELECT user_description , user_image , store_name, store_hidden_flg from LCO_store where _id =" + stockId ;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getLCO_StoreInfo(int stockId){
			// Sixteen columns in fixed order, from store_name at index 0 through coupon_flg at
			// index 15.
			String sql = "SELECT store_name , small_image1, store_summary, store_detail, coordinate, user_wide_image, facebook_url, website_url, user_message, user_image, user_description, feature_id, category_id, area_id, small_category, coupon_flg from LCO_store where _id =" + stockId ;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getSNS_StoreInfo(int stockId){
			String sql = "select name , image_path , coordinate from Store where _id =" + stockId;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListCategory(int category_id){
			String sql = "select name, icon from Categories where _id = " + category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListCategoryParentLCO(int coordinate, int app_id){
			// The int named coordinate is matched against Area.coordinate, and DISTINCT reduces
			// the parents of all stores in that area to one row each. The complete SQL goes to the
			// log at error level under the tag getListCategoryParent on every call.
			String sql = "select distinct Categories.parent from Categories, LCO_store, Area where Categories._id = LCO_store.category_id and LCO_store.area_id = Area._id and Area.coordinate = "+ coordinate+ " and Categories.application_id = "+ app_id;
			Log.e("getListCategoryParent",sql);
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListCategoryParentSNS(int coordinate, int app_id){
			// Store form of the query above, logged under the same tag, so the tag alone cannot
			// tell the two apart.
			String sql = "select distinct Categories.parent from Categories, Store, Area where Categories._id = Store.category_id and Store.area_id = Area._id and Area.coordinate = "+ coordinate+ " and Categories.application_id = "+ app_id;
			Log.e("getListCategoryParent",sql);
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListCategorySpotTopLCO(int app_id){
			// must_place = 1 marks the entries used by the SpotTop queries, such as
			// getListStoreSpotTop, getListLCO_StoreCategorySpotTop and getCountDefaultSpotTop.
			String sql = "select distinct Categories.parent from Categories, LCO_store where Categories._id = LCO_store.category_id and LCO_store.must_place = 1 and Categories.application_id = "+  app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListStoreCategory(int category_id){
			// Filters only on the parent category, with no area or application test. Columns 2 and
			// 3 are store_name and Categories.name.
			String sql = "select LCO_store._id , LCO_store.small_image1 , LCO_store.store_name , Categories.name from LCO_store , Categories where Categories._id = LCO_store.category_id and Categories.parent =" + category_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getCate_idFromLCO_id(int _id){
			String sql = " select Categories.parent from LCO_store, Categories where Categories._id = LCO_store.category_id and LCO_store._id = "+ _id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListLCO_StoreCategory(int category_id, int area_id){
			// area_id is compared with Area.coordinate, not Area._id, the same way
			// getListCategoryParentLCO and getCountDefaultSpot pick an area. Rows are sorted by
			// store_name ascending.
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name , Categories._id from LCO_store , Categories, Area where Categories._id = LCO_store.category_id and LCO_store.area_id = Area._id and Categories.parent ="
					+ category_id + " and Area.coordinate = "+ area_id+ " ORDER BY LCO_store.store_name ASC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getCategoryByParent(int category_id){
			// Selects by Categories._id. getParentFromCategoryBySubCategory_id reads only the
			// parent column of that same row.
			String sql = "SELECT * from Categories where _id =" + category_id ;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListLCO_StoreCategorySpotTop(int category_id){
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name , Categories._id from LCO_store , Categories where Categories._id = LCO_store.category_id and LCO_store.must_place = 1 and Categories.parent ="
					+ category_id + " ORDER BY LCO_store.store_name ASC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getCountDefaultSpot(int parent, int coordinate){
			// Returns one row holding one count. Running the join inside an IN subquery counts
			// each LCO_store row once, even when the join produces it more than once.
			String sql = "SELECT count(*) from LCO_store where _id in(select LCO_store._id from LCO_store , Categories, Area where Categories._id = LCO_store.category_id and LCO_store.area_id = Area._id and Categories.parent = "+ parent +" and Area.coordinate ="+ coordinate +")";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getCountDefaultSpotTop(int parent){
			String sql = "SELECT count(*) from LCO_store where _id in(select LCO_store._id from LCO_store , Categories where Categories._id = LCO_store.category_id and LCO_store.must_place = 1 and Categories.parent = "+ parent +")";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getCountSNSSpot(int parent,int coordinate){
			// Store counterpart of getCountDefaultSpot, with the same area test on
			// Area.coordinate.
			String sql = "select count(*) from Store where _id in (select Store._id from Store , Categories , Area where Categories._id = Store.category_id and Store.area_id = Area._id and Categories.parent = "+ parent+" and Area.coordinate ="+ coordinate +")";
			return db.rawQuery(sql, null);
		}
		
		
		
		public Cursor getListPeople(int application_mode) {
			// A row passes when at least one of user_image, user_wide_image and user_description
			// is neither NULL nor empty. A NULL field compared with != '' yields NULL and does not
			// satisfy its branch of the OR.
			String sql = "SELECT LCO_store._id , Categories.name , LCO_store.store_name , LCO_store.user_wide_image from Categories , LCO_store where Categories._id = LCO_store.category_id and ( LCO_store.user_image != '' or LCO_store.user_wide_image != '' or LCO_store.user_description != '' ) and LCO_store.application_id = "
					+application_mode +" ORDER BY LCO_store.store_name ASC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListSNS_StoreCategory(int category_id, int area_id){
			// Both Store.name and Categories.name come back under the column name name, so
			// getColumnIndex cannot tell them apart; read those columns by position.
			String sql = "select Store.store_id , Store.image_path , Store.name , Categories.name , Categories._id from Store , Categories, Area where Categories._id = Store.category_id and Store.area_id = Area._id and Categories.parent ="
					+ category_id + " and Area.coordinate = "+ area_id+ " ORDER BY Store.name ASC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getSNS_store(int application_mode) {
			String sql = "select * from Store where application_id = " + application_mode;
			return db.rawQuery(sql, null);
		}
		
		
		public Cursor getListSNS_storeBookMark(int app_id) {
			// app_id is compared with Categories.parent here, while getAllListSNS_storeBookMark
			// filters on Store.application_id. A store with two bookmark rows appears twice, and
			// Store.image_path is selected at both position 1 and position 4.
			String sql = "select Store.store_id , Store.image_path , Store.name , Categories.name, Store.image_path from Store, BookMark, Categories where BookMark.store_id = Store.store_id and Store.category_id = Categories._id and Categories.parent = "
					+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllListSNS_storeBookMark(int app_id) {
			String sql = "select Store.store_id , Store.image_path , Store.name , Categories.name, Store.image_path from Store, BookMark, Categories where BookMark.store_id = Store.store_id and Store.category_id = Categories._id and Store.application_id = "
					+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllListLCO_storeBookMark(int app_id) {
			// LCO_store is joined to BookMark through lco_store_id. The second column is
			// wide_image and the fifth is small_image1.
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name, LCO_store.small_image1 from LCO_store, BookMark, Categories where BookMark.lco_store_id = LCO_store._id and LCO_store.category_id = Categories._id and LCO_store.application_id = "
					+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListStoreSpotTop(int app_id) {
			String sql = " select _id from LCO_store where must_place = 1 and application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListLCO_storeBookMark(int app_id) {
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name, LCO_store.small_image1 from LCO_store, BookMark, Categories where BookMark.lco_store_id = LCO_store._id and LCO_store.category_id = Categories._id and Categories.parent = "
					+ app_id;
			return db.rawQuery(sql, null);
		}
		
		
		public Cursor getListLCO_storeCoupon(int app_id) {
			// Each coupon yields its own row, so a store with several coupons repeats. Rows are
			// sorted by expire_date descending, using SQLite's comparison of whatever type that
			// column holds.
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name, Coupon.expire_date from LCO_store, Coupon, Categories where Coupon.store_id = LCO_store._id and LCO_store.category_id = Categories._id and Categories.parent = "
					+ app_id+ " ORDER BY Coupon.expire_date DESC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getAllListLCO_storeCoupon(int app_id) {
			String sql = "select LCO_store._id , LCO_store.wide_image , LCO_store.store_name , Categories.name, Coupon.expire_date from LCO_store, Coupon, Categories where Coupon.store_id = LCO_store._id and LCO_store.category_id = Categories._id and LCO_store.application_id = "
					+ app_id+ " ORDER BY Coupon.expire_date DESC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getSpotCount(int app_id) {
			// Returns one row per area, with coordinate and area_name, sorted by coordinate rather
			// than producing a number.
			String sql = "select coordinate, area_name from Area where application_id ="
					+ app_id + " order by coordinate ASC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListStoreSpotSNS(int app_id, int coordinate) {
			// Returns only Store._id values for stores of the application whose area has the given
			// coordinate.
			String sql = " select Store._id from Store, Area where Store.area_id = Area._id and Area.coordinate = "+ coordinate +" and Store.application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getListStoreSpotDefault(int app_id, int coordinate) {
			String sql = " select LCO_store._id from LCO_store, Area where LCO_store.area_id = Area._id and Area.coordinate = "+ coordinate +" and LCO_store.application_id = "+ app_id;
			return db.rawQuery(sql, null);
		}
		
		public Cursor getShowTop(int app_id) {
			// Selects rows with show_top = 1, newest last_updated_date first, returning only _id
			// and user_wide_image.
			String sql = "select _id , user_wide_image from LCO_store where show_top = 1 and application_id = "
					+ app_id+ " ORDER BY last_updated_date DESC";
			return db.rawQuery(sql, null);
		}
		
		public Cursor getParentFromCategoryBySubCategory_id(int category_id){
			// Yields at most the parent column of the category row whose _id matches, and an empty
			// cursor when none does.
			String sql = "SELECT parent from Categories where _id =" + category_id;
			return db.rawQuery(sql, null);
		}
}
