/*
 * Declares the General table, with application_id, category, item and item_name all stored as
 * nullable text, and creates it on a fresh database.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GeneralScheme {
	
	public static final String TABLE_GENERAL_NAME = "General";
	
	public static final String ID_GENERAL = "_id";
	public static final String GENERAL_APPLICATION_ID = "application_id";
	public static final String GENERAL_CATEGORY	= "category";
	public static final String GENERAL_ITEM	= "item";
	public static final String GENERAL_ITEM_NAME = "item_name";
	
	/**
	 * Runs the create statement, which throws if General already exists. _id is autoincrement, so
	 * SQLite hands out ids above any ever used and never reuses the id of a deleted row.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate General table");
		String SQL = DATABASE_CREATE_GENERAL;
		db.execSQL(SQL);
	}
	
	// Database creation sql statement
	private static final String DATABASE_CREATE_GENERAL =
			"create table "
					+ TABLE_GENERAL_NAME
					+ "("
					+ ID_GENERAL  
					+ " integer primary key autoincrement"
					+" ,"
					+ GENERAL_APPLICATION_ID + " text"
					+ "," + GENERAL_CATEGORY + " text"
					+ "," + GENERAL_ITEM + " text"				
					+ " , " + GENERAL_ITEM_NAME + " text"							
					+ " );";
}
