/*
 * Declares the Got_Coupon table and creates it on a fresh database. coupon_id is an integer
 * primary key; store_id, user_id, draft and store_name are text; application_id is an integer.
 * GotCouponDAO imports these names.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GotCouponScheme {

	public static final String TABLE_GOT_COUPON_NAME = "Got_Coupon";
	
	public static final String GOT_COUPON_ID = "coupon_id";
	public static final String GOT_COUPON_STORE_ID = "store_id";
	public static final String GOT_COUPON_USER_ID = "user_id";
	public static final String GOT_COUPON_DRAFT = "draft";
	public static final String GOT_COUPON_STORE_NAME = "store_name";
	public static final String GOT_COUPON_APPLICATION_ID = "application_id";
	
	/**
	 * Runs the create statement, which throws if Got_Coupon already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Got_Coupon table");
		String SQL = DATABASE_CREATE_GOT_COUPON;
		db.execSQL(SQL);

	}//onCreate()
	
	private static final String DATABASE_CREATE_GOT_COUPON = 
			"create table "
					+ TABLE_GOT_COUPON_NAME
					+ "("
					+ GOT_COUPON_ID  
					+ " integer primary key "
					+","
					+ GOT_COUPON_STORE_ID + " text"
					+ "," + GOT_COUPON_USER_ID + " text"
					+ "," + GOT_COUPON_DRAFT + " text"
					+ "," + GOT_COUPON_STORE_NAME + " text"
					+ ", " + GOT_COUPON_APPLICATION_ID + " integer"
					+ " );";
}//GotCouponScheme
