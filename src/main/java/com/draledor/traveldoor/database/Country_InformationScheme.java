/*
 * Defines the column names and creation SQL for the Country_information table, and creates it when
 * onCreate is given a database.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Country_InformationScheme {

	public static final String ID_COUNTRY_INFORMATION = "_id";
	public static final String COUNTRY_INFORMATION_CODE = "code";
	public static final String COUNTRY_INFORMATION_NAME = "name";
	public static final String COUNTRY_INFORMATION_DISCRIPTION = "discription";
	public static final String COUNTRY_INFORMATION_PARENT_ID = "parent_id";
	public static final String COUNTRY_INFORMATION_APPLICATION_ID = "application_id";
	public static final String COUNTRY_INFORMATION_INSERTED_DATE = "inserted_date";
	public static final String COUNTRY_INFORMATION_UPDATE_DATE = "updated_date";
	/**
	 * _id is a plain integer primary key, so callers supply ids and they are kept. parent_id and
	 * application_id are text, so joins and filters against integers rely on SQLite affinity
	 * conversion.
	 */
	private static final String DATABASE_CREATE_COUNTRY_INFORMATION = "create table "
			+ "Country_information"
			+ "("
			+ ID_COUNTRY_INFORMATION
			+ " integer primary key ,"
			+ COUNTRY_INFORMATION_CODE
			+ " text,"
			+ COUNTRY_INFORMATION_NAME
			+ " text,"
			+ COUNTRY_INFORMATION_DISCRIPTION
			+ " text,"
			+ COUNTRY_INFORMATION_PARENT_ID
			+ " text,"
			+ COUNTRY_INFORMATION_APPLICATION_ID
			+ " text,"
			+ COUNTRY_INFORMATION_INSERTED_DATE
			+ " text,"
			+ COUNTRY_INFORMATION_UPDATE_DATE + " text" + ");";
	/**
	 * Must match the literal in the create statement and in the bulk insert SQL of
	 * Country_InformationDAO.
	 */
	public static final String TABLE_COUNTRY_INFORMATION_NAME = "Country_information";

	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate Country_information table");
		database.execSQL(DATABASE_CREATE_COUNTRY_INFORMATION);
	}
}
