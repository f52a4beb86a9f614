/*
 * Defines the Area table's column names for AreaDAO and the statement that creates it; onCreate
 * must run once before any AreaDAO call.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AreaScheme {
	public static final String TABLE_AREA_NAME = "Area";

	public static final String AREA_AREA_NAME = "area_name";
	public static final String AREA_COORDINATE1 = "coordinate";
	public static final String AREA_APPLICATION_ID = "application_id";
	public static final String AREA_INSERTED_DATE = "inserted_date";
	public static final String AREA_UPDATED_DATE = "updated_date";
	// this is it table primary key_id
	public static final String ID_AREA = "_id";

	/**
	 * Every column other than _id is text, including application_id and coordinate, so numbers
	 * stored there come back as strings.
	 */
	private static final String DATABASE_CREATE_AREA = "create table "
			+ TABLE_AREA_NAME + "(" + ID_AREA + " integer primary key ,"
			+ AREA_AREA_NAME + " text ," + AREA_COORDINATE1 + " text ,"
			+ AREA_APPLICATION_ID + " text ," + AREA_INSERTED_DATE + " text ,"
			+ AREA_UPDATED_DATE + " text " + ");";

	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Areas table");
		db.execSQL(DATABASE_CREATE_AREA);
	}

}
