/*
 * Defines the Feature table: its column names as public constants, its create statement, and a
 * composite index, each run by its own static method against a database the caller supplies.
 * onCreate must run before onCreateIndex, since the index needs the table to exist.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FeatureScheme {
	
	public static final String TABLE_FEATURE_NAME = "Feature";
	
	public static final String FEATURE_ID = "feature_id";
	public static final String FEATURE_APPLICATION_ID = "application_id";
	public static final String FEATURE_DATE = "date";
	public static final String FEATURE_TITLE	= "title";
	public static final String FEATURE_DESCRIPTION	= "description";
	public static final String FEATURE_IMAGE	= "image";
	public static final String FEATURE_INSERTED_DATE = "inserted_date";
	public static final String FEATURE_UPDATED_DATE	= "updated_date";

	
	/**
	 * Runs the create statement on a fresh database. SQLite throws if a Feature table already
	 * exists. Every column except feature_id is declared not null, so inserts that leave one out
	 * fail.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate feature table");
		String SQL = DATABASE_CREATE_FEATURE;
		db.execSQL(SQL);
	}
	
	/**
	 * Adds index i1 on application_id and then date. A second call throws, because an index named
	 * i1 already exists.
	 */
	public static void onCreateIndex(SQLiteDatabase db){
		Log.i("onCreate", "onCreateIndex feature ");
		String SQL = DATABASE_CREATE_FEATURE_INDEX;
		db.execSQL(SQL);
	}
	
	// Database creation sql statement
	private static final String DATABASE_CREATE_FEATURE =
			"create table "
					+ TABLE_FEATURE_NAME
					+ "("
					+ FEATURE_ID  
					+ " integer primary key "
					+","
					+ FEATURE_APPLICATION_ID + " integer not null"
					+ ", "
					+ FEATURE_DATE	+ " text not null"
					+ ", "
					+ FEATURE_TITLE	+ " text not null"
					+ ", "
					+ FEATURE_DESCRIPTION + " text not null"
					+ ", "
					+ FEATURE_IMAGE + " text not null"
					+ ", "
					+ FEATURE_INSERTED_DATE + " text not null"
					+ ", "
					+ FEATURE_UPDATED_DATE + " text not null"
					+ " );";
	
	/**
	 * Column order matters here: the index serves lookups on application_id alone, or on
	 * application_id together with date, but not on date alone.
	 */
	private static final String DATABASE_CREATE_FEATURE_INDEX =
			"create index i1 on "
					+ TABLE_FEATURE_NAME
					+ " ( "
					+ FEATURE_APPLICATION_ID+ " , "
					+ FEATURE_DATE
					+" ); ";

}
