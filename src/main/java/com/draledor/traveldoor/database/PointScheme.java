/*
 * Names the columns of the Point table and creates it. onCreate runs one create statement built
 * from these constants, and PointDAO uses the same constants as its insert keys.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PointScheme {
	
	public static final String TABLE_POINT_NAME = "Point";
	public static final String ID_POINT = "_id";
	public static final String POINT_STORE_ID = "store_id";
	public static final String POINT_COUPON_ID = "coupon_id";
	public static final String POINT_POINT= "point";
	public static final String POINT_APPLICATION_ID = "application_id";
	public static final String POINT_INSERTED_DATE = "inserted_date";
	public static final String POINT_UPDATE_DATE = "updated_date";
	public static final String POINT_LANGUAGE_ID = "language_id";
	public static final String POINT_ACCOUNT_ID = "account_id";

	
	/**
	 * SQL
	 */
	
	private static final String DATABASE_CREATE_POINT = "create table " +
			TABLE_POINT_NAME + "(" +
			ID_POINT + " integer primary key ," +
			POINT_ACCOUNT_ID + " text," +
			POINT_STORE_ID +" text," +
			POINT_COUPON_ID + " text," +
			POINT_POINT + " text," +
			POINT_APPLICATION_ID + " text," +
			POINT_INSERTED_DATE + " text," +
			POINT_UPDATE_DATE + " text," +
			POINT_LANGUAGE_ID + " text" +
			");";

	
	/**
	 * Every column except _id is text, so point holds its number as a string, and ordering by it
	 * compares text, for example '10' before '9'. The _id column has no autoincrement, so SQLite
	 * may reuse the highest id after that row is deleted.
	 */
	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate Point table");
		database.execSQL(DATABASE_CREATE_POINT);
	}
}
