/*
 * Holds the Store table's name, its column names and the CREATE TABLE statement built from them,
 * and creates the table through onCreate. StoreDAO builds all of its SQL and ContentValues keys
 * from these constants, so renaming a value here changes both the created schema and the DAO's
 * statements.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class StoreScheme {
	public static final String TABLE_STORE_NAME = "Store";
	/**
	 * _id is the autoincrement primary key, while store_id is a separate integer column with no
	 * unique constraint, so lookups must pick the right one.
	 */
	public static final String ID_STORE = "_id";
	public static final String STORE_STORE_ID = "store_id";
	public static final String STORE_NAME = "name";
	public static final String STORE_CATEGORY_ID = "category_id";
	public static final String STORE_EMPLOYEE_NO = "employee_no";
	public static final String STORE_OPEN_HOUR = "open_hour";
	public static final String STORE_FOUND_NO = "fund_no";
	public static final String STORE_IMAGE_PATH = "image_path";
	public static final String STORE_THUMB_PATH = "thumb_path";
	public static final String STORE_COORDINATE = "coordinate";
	public static final String STORE_CITY = "city";
	public static final String STORE_RECOMMENT_NO = "recomment_no";
	public static final String STORE_CREATOR_ID = "creator_id";
	public static final String STORE_APPLICATION_ID = "application_id";
	public static final String STORE_UPDATED_CNT = "updated_cnt";
	/**
	 * Integer flag that StoreDAO queries and deletes compare against 0 and 1 to split rows into
	 * two groups.
	 */
	public static final String STORE_SHARED_FLG = "shared_flg";
	public static final String STORE_INSERTED_DATE = "inserted_date";
	public static final String STORE_UPDATED_DATE = "updated_date";
	public static final String STORE_AREA_ID = "area_id";
	public static final String STORE_AREA_PRICE = "price";
	public static final String STORE_MEMO = "memo";
	public static final String STORE_ALL_SHARE_FLG = "all_share_flg";
	public static final String STORE_CREATE_AVATAR = "create_avatar";
	public static final String STORE_CREATE_NAME = "create_name";
	public static final String STORE_CREATE_DATE = "create_date";
	public static final String STORE_EDIT_NAME = "edit_name";
	public static final String STORE_EDIT_DATE = "edit_date";
	public static final String STORE_FAX = "fax";
	public static final String STORE_RANK = "rank";
	public static final String STORE_WIFI_FLG = "wifi_flg";
	
	/**
	 * The type word after each column gives it SQLite affinity, so text columns such as
	 * application_id and rank hold strings and integer columns hold the int values the DAO passes.
	 */
	private static final String DATABASE_CREATE_STORE = "create table "
			+ TABLE_STORE_NAME + "(" 
			+ ID_STORE	+	" integer primary key autoincrement ,"	
			+ STORE_STORE_ID +  " integer," 
			+ STORE_NAME + " text," 
			+ STORE_CATEGORY_ID +  " integer,"
			+ STORE_EMPLOYEE_NO  + " text," 
			+ STORE_OPEN_HOUR + " text," 
			+ STORE_FOUND_NO + " text,"
			+ STORE_IMAGE_PATH + " text," 
			+ STORE_THUMB_PATH + " text,"
			+ STORE_COORDINATE + " text," 
			+ STORE_CITY + " text,"
			+ STORE_RECOMMENT_NO + " text," 
			+ STORE_CREATOR_ID + " text," 
			+ STORE_APPLICATION_ID + " text," 
			+ STORE_UPDATED_CNT + " text,"
			+ STORE_SHARED_FLG + " integer," 
			+ STORE_INSERTED_DATE + " text," 
			+ STORE_UPDATED_DATE + " text," 
			+ STORE_AREA_ID + " integer ," 
			+ STORE_AREA_PRICE + " text ," 
			+ STORE_MEMO + " text , "
			+ STORE_ALL_SHARE_FLG + " integer , "
			+ STORE_CREATE_AVATAR + " text , "
			+ STORE_CREATE_NAME + " text , "
			+ STORE_CREATE_DATE + " text , " 
			+ STORE_EDIT_NAME + " text , " 
			+ STORE_EDIT_DATE + " text , " 
			+ STORE_FAX + " text , " 
			+ STORE_RANK + " text , "
			+ STORE_WIFI_FLG + " integer"
			+ " );";

	/**
	 * on create
	 *@param db
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Store table");
		// The statement has no IF NOT EXISTS clause, so running it when Store already exists makes
		// execSQL throw an SQLException.
		db.execSQL(DATABASE_CREATE_STORE);
	}
	
}
