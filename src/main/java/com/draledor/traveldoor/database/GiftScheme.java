/*
 * Declares the Gift table's name and columns, which GiftDAO uses through static imports, and
 * creates the table. _id is an integer primary key supplied by the caller on insert. point is the
 * only integer data column; the rest are text. No column is marked not null, so rows with null
 * city or language codes are accepted.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GiftScheme {
	
	public static final String TABLE_GIFT_NAME = "Gift";
	
	public static final String ID_GIFT = "_id";
	public static final String GIFT_CITY_CODE = "city_code";
	public static final String GIFT_STORE_ID	= "store_id";
	public static final String GIFT_TITLE		= "title";
	public static final String GIFT_DESCRIPTION	= "description";
	public static final String GIFT_IMAGE_NAME 	= "image_name";
	public static final String GIFT_POINT 		= "point";

	public static final String GIFT_INSERTED_DATE = "inserted_date";
	public static final String GIFT_UPDATED_DATE	= "updated_date";

	public static final String GIFT_LAN_CODE		= "language_code";

	/**
	 * Creates Gift on a fresh database; SQLite throws if the table already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Gift table");
		String SQL = DATABASE_CREATE_GIFT;
		db.execSQL(SQL);
	}
	// Database creation sql statement
	private static final String DATABASE_CREATE_GIFT =
			"create table "
					+ TABLE_GIFT_NAME
					+ "("
					+ ID_GIFT  
					+ " integer primary key "
					+","
					+ GIFT_CITY_CODE + " text"
					+ ","	+ GIFT_STORE_ID + " text"
					+ ","	+ GIFT_TITLE + " text"
					+ ","	+ GIFT_DESCRIPTION + " text"
					+ ","	+ GIFT_IMAGE_NAME + " text"
					+ ","	+ GIFT_POINT + " integer"
					+ ","	+ GIFT_INSERTED_DATE + " text" 
					+ ","	+ GIFT_UPDATED_DATE + " text" 

					+ "," + GIFT_LAN_CODE + " text" 
					+ ");";
	
}
