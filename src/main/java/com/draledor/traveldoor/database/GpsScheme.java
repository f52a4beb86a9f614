/*
 * Declares the Gps table and creates it. Each row holds an account id, tracking1 through
 * tracking15, an application id, and inserted and updated dates. Every column except _id is text
 * and none is marked not null, so any tracking slot may be left empty. _id is an integer primary
 * key, which SQLite fills in itself when an insert leaves it out.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GpsScheme {
		
		public static final String TABLE_GPS_NAME = "Gps";

		public static final String ID_GPS = "_id";
		public static final String GPS_ACCOUNT_ID = "account_id";
		
		/**
		 * These fifteen constants must match the fifteen tracking columns in the create statement.
		 * Adding a slot means adding a constant, a column in that statement, and an argument with
		 * its put in GpsDAO.insertGps.
		 */
		public static final String GPS_TRACKING1 = "tracking1";
		public static final String GPS_TRACKING2 = "tracking2";
		public static final String GPS_TRACKING3 = "tracking3";
		public static final String GPS_TRACKING4 = "tracking4";
		public static final String GPS_TRACKING5 = "tracking5";
		public static final String GPS_TRACKING6 = "tracking6";
		public static final String GPS_TRACKING7 = "tracking7";
		public static final String GPS_TRACKING8 = "tracking8";
		public static final String GPS_TRACKING9 = "tracking9";
		public static final String GPS_TRACKING10 = "tracking10";
		public static final String GPS_TRACKING11 = "tracking11";
		public static final String GPS_TRACKING12 = "tracking12";
		public static final String GPS_TRACKING13 = "tracking13";
		public static final String GPS_TRACKING14 = "tracking14";
		public static final String GPS_TRACKING15 = "tracking15";
		
		public static final String GPS_APPLICATION_ID = "application_id";
		public static final String GPS_INSERTED_DATE = "inserted_date";
		public static final String GPS_UPDATED_DATE = "updated_date";
		
		/**
		 * Runs the create statement on a fresh database; SQLite throws if Gps already exists.
		 */
		public static void onCreate(SQLiteDatabase db) {
			Log.i("onCreate", "onCreate Gps table");
			String SQL = DATABASE_CREATE_GPS;
			db.execSQL(SQL);
		}
		
		// Database creation sql statement
		private static final String DATABASE_CREATE_GPS =
				"create table "
						+ TABLE_GPS_NAME
						+ "("
						+ ID_GPS
						+ " integer primary key "
						+","
						+ GPS_ACCOUNT_ID
						+ " text"
						
						+ ","	+ GPS_TRACKING1
						+ " text"
						+ ","	+ GPS_TRACKING2
						+ " text"
						+ ","	+ GPS_TRACKING3
						+ " text"
						+ ","	+ GPS_TRACKING4
						+ " text"
						+ ","	+ GPS_TRACKING5
						+ " text"
						+ ","	+ GPS_TRACKING6
						+ " text"
						+ ","	+ GPS_TRACKING7
						+ " text"
						+ ","	+ GPS_TRACKING8
						+ " text"
						+ ","	+ GPS_TRACKING9
						+ " text"
						+ ","	+ GPS_TRACKING10
						+ " text"
						+ ","	+ GPS_TRACKING11
						+ " text"
						+ ","	+ GPS_TRACKING12
						+ " text"
						+ ","	+ GPS_TRACKING13
						+ " text"
						+ ","	+ GPS_TRACKING14
						+ " text"
						+ ","	+ GPS_TRACKING15
						+ " text"
						
						+ ","	+ GPS_APPLICATION_ID
						+ " text" + ","	+ GPS_INSERTED_DATE
						+ " text" + ","	+ GPS_UPDATED_DATE
						+ " text" +");";

}
