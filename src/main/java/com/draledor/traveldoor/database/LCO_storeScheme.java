/*
 * Defines the LCO_store SQLite table: public constants give every column name, one create
 * statement builds the whole table, and ALTER TABLE statements each add a single column to an
 * older table. onCreate runs the create statement on a new database. Each onAddColumn* method runs
 * a group of those ALTER statements on an existing one, so both paths reach the same set of
 * columns. The methods keep no state and only run statements on the SQLiteDatabase passed in. When
 * they run, and in what order, is left to the caller.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LCO_storeScheme {
	/**
	 * The table name is shared by the create statement and every ALTER statement, so changing it
	 * here changes it in all of them.
	 */
	public static final String TABLE_LCO_STORE_NAME = "LCO_store";
	/**
	 * Declared integer primary key, so in SQLite this column is the row id. An insert without it
	 * gets the next id, and an insert that repeats an existing id fails.
	 */
	public static final String ID_LCO_STORE = "_id";
	public static final String LCO_STORE_PASSWORD = "password";
	public static final String LCO_STORE_FUNDER_NAME = "funder_name";
	public static final String LCO_STORE_FUNDER_EMAIL = "funder_email";
	public static final String LCO_STORE_TEL_NUMBER = "tel_number";
	public static final String LCO_STORE_STORE_NAME = "store_name";
	public static final String LCO_STORE_STORE_COMMENT = "store_comment";
	public static final String LCO_STORE_CATEGORY_ID = "category_id";
	public static final String LCO_STORE_COORDINATE = "coordinate";
	public static final String LCO_STORE_AREA_ID = "area_id";
	public static final String LCO_STORE_CITY = "city";
	public static final String LCO_STORE_WIDE_IMAGE = "wide_image";
	public static final String LCO_STORE_SMALL_IMAGE1 = "small_image1";
	public static final String LCO_STORE_SMALL_IMAGE2 = "small_image2";
	public static final String LCO_STORE_SMALL_IMAGE3 = "small_image3";
	public static final String LCO_STORE_SMALL_IMAGE4 = "small_image4";
	public static final String LCO_STORE_STORE_SUMMARY = "store_summary";
	public static final String LCO_STORE_STORE_DETAIL = "store_detail";

	/**
	 * The rank is stored as text, so ordering by it compares characters, not numbers; for example
	 * '10' sorts before '9'.
	 */
	public static final String LCO_STORE_STORE_RANK = "store_rank";
	public static final String LCO_STORE_STORE_FLASH_NEWS = "store_flash_news";
	public static final String LCO_STORE_FACEBOOK_URL = "facebook_url";
	public static final String LCO_STORE_WEBSITE_URL = "website_url";
	public static final String LCO_STORE_FACEBOOK_SHARE_FLG = "facebook_share_flg";
	public static final String LCO_STORE_COUPON_FLG = "coupon_flg";
	public static final String LCO_STORE_COUPON_IMAGE_URL = "coupon_image_url";
	public static final String LCO_STORE_COUPON_INFORMATION = "coupon_information";
	public static final String LCO_STORE_COUPON_INFO_TO_SHOW = "coupon_info_to_show";
	/**
	 * SQLite column names ignore case, so PINCODE and pincode name the same column. No other
	 * constant may differ from these two only by case.
	 */
	public static final String LCO_STORE_PINCODE_USE_NUMBER = "PINCODE_use_number";
	public static final String LCO_STORE_PINCODE = "PINCODE";
	public static final String LCO_STORE_USER_MESSAGE = "user_message";
	public static final String LCO_STORE_USER_IMAGE = "user_image";
	public static final String LCO_STORE_USER_WIDE_IMAGE = "user_wide_image";
	public static final String LCO_STORE_USER_DESCRIPTION = "user_description";
	public static final String LCO_STORE_APPLICATION_ID = "application_id";
	/**
	 * Dates are kept as text, so comparing or sorting them follows date order only while every row
	 * uses one zero-padded, year-first format.
	 */
	public static final String LCO_STORE_INSERTED_DATE = "inserted_date";
	public static final String LCO_STORE_UPDATED_DATE = "updated_date";
	public static final String LCO_STORE_LAST_UPDATED_DATE = "last_updated_date";

	public static final String LCO_STORE_SHOW_TOP = "show_top";
	public static final String LCO_STORE_MUST_PLACE = "must_place";
	public static final String LCO_STORE_WIFI_FLG = "wifi_flg";
	public static final String LCO_STORE_EXPIRE_DATE = "expire_date";
	/**
	 * In the create statement the five columns from feature_id to store_hidden_flg are not null
	 * and have no default. Any insert into a freshly created table must therefore give all five or
	 * it fails. On an upgraded table, the ALTER statements supply defaults instead.
	 */
	public static final String LCO_STORE_FEATURE_ID = "feature_id";
	public static final String LCO_STORE_FEATURE_TITLE = "feature_title";
	public static final String LCO_STORE_FEATURE_TYPE = "feature_type";
	public static final String LCO_STORE_DISP_PRIORITY = "disp_priority";
	public static final String LCO_STORE_STORE_HIDDEN_FLG = "store_hidden_flg";

	/**
	 * priority defaults to 0, both in a new table and through its ALTER statement.
	 */
	public static final String LCO_STORE_PRIORITY = "priority";
	public static final String LCO_STORE_SMALL_CATEGORY = "small_category";
	public static final String LCO_STORE_COUPON_LABEL = "coupon_label";
	public static final String LCO_STORE_COUPON_TYPE = "coupon_type";
	

	 
	/**
	 * These three dates default to the text '0000-00-00', which sorts before any year-first date
	 * string, so a row without dates compares as the earliest.
	 */
	public static final String LCO_STORE_START_DATE  = "store_start_date";
	public static final String LCO_STORE_END_DATE = "store_end_date";
	public static final String LCO_STORE_COUPON_START = "coupon_start_date";
	
	//geo fencing
	public static final String LCO_STORE_GEO_RADIUS = "geo_radius"; 
	/**
	 * Every geo and nearby column is not null, with 0 or the empty string as its default, so reads
	 * never see NULL here.
	 */
	public static final String LCO_STORE_GEO_TITLE = "geo_title"; 
	public static final String LCO_STORE_GEO_MSG = "geo_message";
	public static final String LCO_STORE_GEO_STATICPAGE = "geo_staticpage";
	public static final String LCO_STORE_GEO = "geo_type"; 
	public static final String LCO_STORE_NEARBY = "is_nearby";
	public static final String LCO_STORE_NEARBY_MSG = "nearby_message";

	/**
	 * SQL
	 */

	private static final String DATABASE_CREATE_LCO_STORE = "create table " +
			TABLE_LCO_STORE_NAME + "(" +
			ID_LCO_STORE + " integer primary key ," +
			LCO_STORE_PASSWORD + " text," +
			LCO_STORE_FUNDER_NAME + " text," +
			LCO_STORE_FUNDER_EMAIL + " text," +
			LCO_STORE_TEL_NUMBER + " text," +
			LCO_STORE_STORE_NAME + " text," +
			LCO_STORE_STORE_COMMENT + " text," +
			LCO_STORE_CATEGORY_ID + " integer," +
			LCO_STORE_COORDINATE + " text," +
			LCO_STORE_AREA_ID + " integer," +
			LCO_STORE_CITY + " text," +
			LCO_STORE_WIDE_IMAGE + " text," +
			LCO_STORE_SMALL_IMAGE1 + " text," +
			LCO_STORE_SMALL_IMAGE2 + " text," +
			LCO_STORE_SMALL_IMAGE3 + " text," +
			LCO_STORE_SMALL_IMAGE4 + " text," +
			LCO_STORE_STORE_SUMMARY + " text," +
			LCO_STORE_STORE_DETAIL + " text," +

			LCO_STORE_STORE_RANK + " text," +
			LCO_STORE_STORE_FLASH_NEWS + " text," +
			LCO_STORE_FACEBOOK_URL + " text," +
			LCO_STORE_WEBSITE_URL + " text," +
			LCO_STORE_FACEBOOK_SHARE_FLG + " text," +
			LCO_STORE_COUPON_FLG + " text," +
			LCO_STORE_COUPON_IMAGE_URL + " text," +
			LCO_STORE_COUPON_INFORMATION + " text," +
			LCO_STORE_COUPON_INFO_TO_SHOW + " text,"+
			LCO_STORE_PINCODE_USE_NUMBER + " text," +
			LCO_STORE_PINCODE + " text," +
			LCO_STORE_USER_MESSAGE + " text," +
			LCO_STORE_USER_IMAGE + " text," +
			LCO_STORE_USER_WIDE_IMAGE + " text," +
			LCO_STORE_USER_DESCRIPTION + " text," +
			LCO_STORE_APPLICATION_ID + " integer," +
			LCO_STORE_INSERTED_DATE + " text," +
			LCO_STORE_UPDATED_DATE + " text," +
			LCO_STORE_LAST_UPDATED_DATE + " text," +
			LCO_STORE_SHOW_TOP + " text," +
			LCO_STORE_MUST_PLACE + " text , " +
			LCO_STORE_WIFI_FLG + " integer," +
			LCO_STORE_EXPIRE_DATE + " text, " +
			LCO_STORE_FEATURE_ID + " integer not null, " +
			LCO_STORE_FEATURE_TITLE + " text not null, " +
			LCO_STORE_FEATURE_TYPE + " integer not null, " +
			LCO_STORE_DISP_PRIORITY + " integer not null, " +
			LCO_STORE_STORE_HIDDEN_FLG + " integer not null, " +
			LCO_STORE_PRIORITY + " integer not null default 0, " +
			LCO_STORE_SMALL_CATEGORY + " text, " +
			LCO_STORE_COUPON_LABEL + " text, " +
			LCO_STORE_COUPON_TYPE + " text, " +
			LCO_STORE_START_DATE + " text not null default '0000-00-00', "+
			LCO_STORE_END_DATE + " text not null default '0000-00-00', "+
			LCO_STORE_COUPON_START  + " text not null default '0000-00-00', " +
			LCO_STORE_GEO_RADIUS + " integer not null default 0," +
			LCO_STORE_GEO_TITLE + " text not null default ''," +
			LCO_STORE_GEO_MSG + " text not null default ''," +
			LCO_STORE_GEO +  " integer not null default 0," +
			LCO_STORE_NEARBY +  " integer not null default 0," +
			LCO_STORE_NEARBY_MSG +  " text not null default ''," +
			LCO_STORE_GEO_STATICPAGE +  " text not null default ''"+
			");";

	/**
	 * Each ALTER statement adds one column with NOT NULL and a default. SQLite refuses to add a
	 * NOT NULL column without a non-null default, and rows already in the table take that default.
	 * Added columns go to the end of the table, so on an upgraded database the column order
	 * differs from the create statement. Rows should therefore be read by column name, not by
	 * position.
	 */
	private static final String DATABASE_ADD_COLUMN_SMALL_CATEOGRY = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_SMALL_CATEGORY +  " text not null default '';" ;

	private static final String DATABASE_ADD_COLUMN_FEATURE_ID = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_FEATURE_ID + " integer not null default 0;";

	/**
	 * Existing rows get a title of one space rather than an empty string.
	 */
	private static final String DATABASE_ADD_COLUMN_FEATURE_TITLE = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_FEATURE_TITLE + " text not null default ' '; ";

	private static final String DATABASE_ADD_COLUMN_FEATURE_TYPE = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_FEATURE_TYPE + " integer not null default 0;";

	private static final String DATABASE_ADD_COLUMN_DISP_PRIORITY = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_DISP_PRIORITY + " integer not null default 0;";

	private static final String DATABASE_ADD_COLUMN_STORE_HIDDEN_FLG = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_STORE_HIDDEN_FLG + " integer not null default 0;";

	private static final String DATABASE_ADD_COLUMN_PRIORITY = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_PRIORITY +  " integer not null default 0;" ;

	private static final String DATABASE_ADD_COLUMN_COUPON_LABEL = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_COUPON_LABEL +  " text not null default '';" ;


	private static final String DATABASE_ADD_COLUMN_COUPON_TYPE = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_COUPON_TYPE +  " text not null default '';" ;


	/**
	 * The default matches the one in the create statement, so old and new rows share the same
	 * placeholder date.
	 */
	private static final String DATABASE_ADD_COLUMN_COUPON_START_DATE = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_COUPON_START  + " text not null default '0000-00-00';" ;


	private static final String DATABASE_ADD_COLUMN_START_DATE = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_START_DATE  +" text not null default '0000-00-00' ;" ;

	private static final String DATABASE_ADD_COLUMN_END_DATE = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_END_DATE  + " text not null default '0000-00-00';" ;


	private static final String DATABASE_ADD_COLUMN_COUPON_INFO_TO_SHOW = "ALTER TABLE " + TABLE_LCO_STORE_NAME + " " +
			"ADD COLUMN "+
			LCO_STORE_COUPON_INFO_TO_SHOW  +  " text not null default ''; " ;


	/**
	 * The geo radius is an integer defaulting to 0 on rows that existed before the upgrade.
	 */
	private static final String DATABASE_ADD_COLUMN_LCO_STORE_GEO_RADIUS = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_GEO_RADIUS + " integer not null default 0; ";

	private static final String DATABASE_ADD_COLUMN_LCO_STORE_GEO_TITLE = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_GEO_TITLE + " text not null default ''; ";

	private static final String DATABASE_ADD_COLUMN_LCO_STORE_GEO_MSG = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_GEO_MSG + " text not null default ''; ";

	private static final String DATABASE_ADD_COLUMN_LCO_STORE_GEO =  "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_GEO + " integer not null default 0; ";
	private static final String DATABASE_ADD_COLUMN_LCO_STORE_NEARBY =  "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_NEARBY + " integer not null default 0; ";
	private static final String DATABASE_ADD_COLUMN_LCO_STORE_NEARBY_MSG =  "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_NEARBY_MSG + " text not null default ''; ";

	/**
	 * This is the last column added; it is text defaulting to the empty string.
	 */
	private static final String DATABASE_ADD_COLUMN_LCO_STORE_GEO_STATICPAGE = "alter table " + TABLE_LCO_STORE_NAME + " add column " +
			LCO_STORE_GEO_STATICPAGE + " text not null default ''; ";
	
	/**
	 * The create statement already holds every column that the onAddColumn* methods add, so a
	 * database made here must not also run any of those methods.
	 */
	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate LCO_store table");
		database.execSQL(DATABASE_CREATE_LCO_STORE);
	}

	/**
	 * Adds the feature columns and store_hidden_flg, and existing rows get their defaults. ALTER ADD COLUMN fails when the column
	 * already exists, so this and every onAddColumn* method must run only on a database that lacks
	 * the column.
	 */
	public static void onAddColumn(SQLiteDatabase database) {
		// Every method here logs under the tag onCreate, so filtering the log by that tag shows
		// each step of a create or an upgrade.
		Log.i("onCreate", "onAddColumn LCO_store");
		// The five statements run one by one, and this method opens no transaction. If one fails,
		// the columns added before it stay in place, and rerunning the method then fails on the
		// first of them.
		database.execSQL(DATABASE_ADD_COLUMN_FEATURE_ID);
		database.execSQL(DATABASE_ADD_COLUMN_FEATURE_TITLE);
		database.execSQL(DATABASE_ADD_COLUMN_FEATURE_TYPE);
		database.execSQL(DATABASE_ADD_COLUMN_DISP_PRIORITY);
		database.execSQL(DATABASE_ADD_COLUMN_STORE_HIDDEN_FLG);
	}

	/**
	 * Adds priority with default 0, so existing rows rank as 0.
	 */
	public static void onAddColumnPriority(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnStorePriority added ");
		database.execSQL(DATABASE_ADD_COLUMN_PRIORITY);
	}
	/**
	 * Adds the store start and end dates, both defaulting to '0000-00-00' on existing rows.
	 */
	public static void onAddColumnStoreStartEndDate(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnStoreStartEndDate added ");
		database.execSQL(DATABASE_ADD_COLUMN_START_DATE);
		database.execSQL(DATABASE_ADD_COLUMN_END_DATE);
	}
	/**
	 * Adds small_category, coupon_label and coupon_type, each defaulting to the empty string on
	 * existing rows.
	 */
	public static void onAddColumnForJcbHawaii(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnStorePriority added ");
		database.execSQL(DATABASE_ADD_COLUMN_SMALL_CATEOGRY);
		database.execSQL(DATABASE_ADD_COLUMN_COUPON_LABEL);
		database.execSQL(DATABASE_ADD_COLUMN_COUPON_TYPE);
	}
	/**
	 * Adds coupon_start_date with the same '0000-00-00' default as the store dates.
	 */
	public static void onAddColumnCouponStartDate(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnStoreStartEndDate added ");
		database.execSQL(DATABASE_ADD_COLUMN_COUPON_START_DATE);
	}
	/**
	 * Adds coupon_info_to_show, defaulting to the empty string.
	 */
	public static void onAddColumnStoreInfoToShow(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnStoreInfoToShow added ");
		database.execSQL(DATABASE_ADD_COLUMN_COUPON_INFO_TO_SHOW);
	}
	/**
	 * Adds the six geo and nearby columns in order: radius, geo_type and is_nearby default to 0,
	 * and the title and both messages default to the empty string. If a later statement fails, the
	 * columns added before it remain.
	 */
	public static void onAddColumnGeoFencingNearbyStore(SQLiteDatabase database) {
		Log.i("onCreate", "onAddColumnGeoFencingNearbyStore added ");
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_GEO_RADIUS);
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_GEO_TITLE);
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_GEO_MSG);
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_GEO);
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_NEARBY);
		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_NEARBY_MSG);
	}
	/**
	 * Adds only geo_staticpage and, unlike the other methods, writes no log line.
	 */
	public static void onAddColumnGeoFencingStaticPage(SQLiteDatabase database) {

		database.execSQL(DATABASE_ADD_COLUMN_LCO_STORE_GEO_STATICPAGE);
	}
}
