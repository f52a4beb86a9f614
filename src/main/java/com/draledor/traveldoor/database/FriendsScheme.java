/*
 * Names the Friends table and its columns, which FriendsDAO imports, and creates the table. Every
 * column is nullable. language_id is the only integer data column; the rest are text. _id is an
 * integer primary key, so SQLite assigns it when an insert leaves it out.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FriendsScheme {
	
	public static final String TABLE_FRIENDS_NAME = "Friends";

	public static final String ID_FRIENDS = "_id";
	public static final String FRIENDS_ACCOUNT_ID = "account_id";
	public static final String FRIENDS_FRIEND_LIST = "friend_list";
	public static final String FRIENDS_APPLICATION_ID = "application_id";
	public static final String FRIENDS_INSERTED_DATE = "inserted_date";
	public static final String FRIENDS_UPDATE_DATE = "updated_date";
	public static final String FRIENDS_LANGUAGE_ID = "language_id";

	
	/**
	 * Executes the create statement on a fresh database; it throws if Friends already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Friends table");
		String SQL = DATABASE_CREATE_FRIENDS;
		db.execSQL(SQL);
	}
	
	// Database creation sql statement
	private static final String DATABASE_CREATE_FRIENDS =
			"create table "
					+ TABLE_FRIENDS_NAME
					+ "("
					+ ID_FRIENDS
					+ " integer primary key "
					+","
					+ FRIENDS_ACCOUNT_ID
					+ " text"
					+ ","	+ FRIENDS_FRIEND_LIST + " text"
					+ ","	+ FRIENDS_APPLICATION_ID
					+ " text" + ","	+ FRIENDS_INSERTED_DATE
					+ " text" + ","	+ FRIENDS_UPDATE_DATE
					+ " text" + "," + FRIENDS_LANGUAGE_ID
					+ " integer" +");";

}
