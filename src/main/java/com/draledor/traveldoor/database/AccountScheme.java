/*
 * Defines the Account table: public column-name constants that AccountDAO imports, and the CREATE
 * TABLE statement built from them, which onCreate runs once against a database that does not yet
 * have the table.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AccountScheme {
	public static final String TABLE_ACCOUNT_NAME = "Account";

	public static final String ACCOUNT_NAME = "name";
	public static final String ACCOUNT_EMAIL = "email";
	public static final String ACCOUNT_ACCOUNT = "account";
	public static final String ACCOUNT_USER_TYPE = "user_type";
	public static final String ACCOUNT_BIRTHDAY = "birthday";
	public static final String ACCOUNT_LANGUAGE = "language";
	public static final String ACCOUNT_PLACE = "place";
	public static final String ACCOUNT_APPLICATION_ID = "application_id";
	public static final String ACCOUNT_FRIENDLIST = "friendlist";
	public static final String ACCOUNT_INSERTED_DATE = "inserted_date";
	public static final String ACCOUNT_UPDATE_DATE = "updated_date";
	// this is it table primary key_id
	public static final String ID_ACCOUNT = "_id";

	/**
	 * _id is integer primary key, so SQLite uses it as the rowid. user_type is declared integer
	 * although AccountDAO stores a String; SQLite's integer affinity turns numeric text such as
	 * "2" into the number 2 and keeps other text as text.
	 */
	private static final String DATABASE_CREATE_ACCOUNT = "create table "
			+ TABLE_ACCOUNT_NAME + "(" + ID_ACCOUNT + " integer primary key  ,"
			+ ACCOUNT_NAME + " text," + ACCOUNT_EMAIL + " text,"
			+ ACCOUNT_ACCOUNT + " text," + ACCOUNT_USER_TYPE + " integer,"
			+ ACCOUNT_BIRTHDAY + " text," + ACCOUNT_LANGUAGE + " text,"
			+ ACCOUNT_PLACE + " text," + ACCOUNT_APPLICATION_ID + " text,"
			+ ACCOUNT_FRIENDLIST + " text," + ACCOUNT_INSERTED_DATE
			+ " text," + ACCOUNT_UPDATE_DATE + " text" + ");";

	/**
	 * The statement has no IF NOT EXISTS, so execSQL throws SQLException when the Account table
	 * already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("onCreate", "onCreate Account table");
		db.execSQL(DATABASE_CREATE_ACCOUNT);
	}

}
