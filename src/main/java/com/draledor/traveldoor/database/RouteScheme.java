/*
 * Names the Route table's columns and creates the table. A saved route is one row holding an
 * account, a name, fifteen fixed pin slots each paired with an is_pin value, a walk/car flag and
 * dates. onCreate runs the create statement once, and RouteDAO uses the same constants in its
 * inserts, deletes and queries.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RouteScheme {

	public static final String TABLE_ROUTE_NAME = "Route";

	/**
	 * Declared integer primary key autoincrement, so SQLite never hands out an id a second time.
	 * If route 5 is the highest and is deleted, the next insert gets 6, not 5.
	 */
	public static final String ID_ROUTE = "_id";
	public static final String ROUTE_ACCOUNT_ID = "account_id";
	public static final String ROUTE_NAME = "name";
	/**
	 * Pins are fifteen separate columns rather than rows of another table, so a route holds at
	 * most fifteen. Adding a sixteenth needs a new constant, a new clause in the create statement
	 * and a new insertRoute parameter.
	 */
	public static final String ROUTE_PIN1 = "pin1";
	public static final String ROUTE_PIN2 = "pin2";
	public static final String ROUTE_PIN3 = "pin3";
	public static final String ROUTE_PIN4 = "pin4";
	public static final String ROUTE_PIN5 = "pin5";
	public static final String ROUTE_PIN6 = "pin6";
	public static final String ROUTE_PIN7 = "pin7";
	public static final String ROUTE_PIN8 = "pin8";
	public static final String ROUTE_PIN9 = "pin9";
	public static final String ROUTE_PIN10 = "pin10";
	public static final String ROUTE_PIN11 = "pin11";
	public static final String ROUTE_PIN12 = "pin12";
	public static final String ROUTE_PIN13 = "pin13";
	public static final String ROUTE_PIN14 = "pin14";
	public static final String ROUTE_PIN15 = "pin15";
	public static final String ROUTE_APPLICATION_ID = "application_id";
	public static final String ROUTE_INSERTED_DATE = "inserted_date";
	public static final String ROUTE_UPDATED_DATE = "updated_date";
	/**
	 * Besides _id, this is the only integer column, and RouteDAO stores an int here.
	 */
	public static final String ROUTE_FLAG_WALK_CAR = "flag_walk_car";

	/**
	 * Each is_pinN belongs to the pinN with the same number; both are text.
	 */
	public static final String ROUTE_IS_PIN1 = "is_pin1";
	public static final String ROUTE_IS_PIN2 = "is_pin2";
	public static final String ROUTE_IS_PIN3 = "is_pin3";
	public static final String ROUTE_IS_PIN4 = "is_pin4";
	public static final String ROUTE_IS_PIN5 = "is_pin5";
	public static final String ROUTE_IS_PIN6 = "is_pin6";
	public static final String ROUTE_IS_PIN7 = "is_pin7";
	public static final String ROUTE_IS_PIN8 = "is_pin8";
	public static final String ROUTE_IS_PIN9 = "is_pin9";
	public static final String ROUTE_IS_PIN10 = "is_pin10";
	public static final String ROUTE_IS_PIN11 = "is_pin11";
	public static final String ROUTE_IS_PIN12 = "is_pin12";
	public static final String ROUTE_IS_PIN13 = "is_pin13";
	public static final String ROUTE_IS_PIN14 = "is_pin14";
	public static final String ROUTE_IS_PIN15 = "is_pin15";

	/**
	 * SQL
	 */

	private static final String DATABASE_CREATE_ROUTE = "create table "
			+ TABLE_ROUTE_NAME + "(" + ID_ROUTE
			+ " integer primary key autoincrement ," + ROUTE_ACCOUNT_ID
			+ " text ," + ROUTE_NAME + " text ," 
			+ ROUTE_PIN1 + " text ," 
			+ ROUTE_PIN2	+ " text ,"
			+ ROUTE_PIN3 + " text ," 
			+ ROUTE_PIN4 + " text ," 
			+ ROUTE_PIN5 + " text ," 
			+ ROUTE_PIN6 + " text ," 
			+ ROUTE_PIN7 + " text ," 
			+ ROUTE_PIN8 + " text ," 
			+ ROUTE_PIN9 + " text ," 
			+ ROUTE_PIN10 + " text ," 
			+ ROUTE_PIN11 + " text ," 
			+ ROUTE_PIN12	+ " text ,"
			+ ROUTE_PIN13 + " text ," 
			+ ROUTE_PIN14 + " text ," 
			+ ROUTE_PIN15 + " text ," 
			+ ROUTE_APPLICATION_ID + " text ," 
			+ ROUTE_INSERTED_DATE + " text ," 
			+ ROUTE_UPDATED_DATE + " text ," 
			+ ROUTE_FLAG_WALK_CAR + " integer , " 
			+ ROUTE_IS_PIN1 + " text ," 
			+ ROUTE_IS_PIN2 + " text ,"
			+ ROUTE_IS_PIN3 + " text ," 
			+ ROUTE_IS_PIN4 + " text ," 
			+ ROUTE_IS_PIN5 + " text ," 
			+ ROUTE_IS_PIN6	+ " text ," 
			+ ROUTE_IS_PIN7 + " text ," 
			+ ROUTE_IS_PIN8 + " text ," 
			+ ROUTE_IS_PIN9 + " text ," 
			+ ROUTE_IS_PIN10 + " text ,"
			+ ROUTE_IS_PIN11 + " text ," 
			+ ROUTE_IS_PIN12 + " text ," 
			+ ROUTE_IS_PIN13 + " text ," 
			+ ROUTE_IS_PIN14 + " text ," 
			+ ROUTE_IS_PIN15 +" text" + ");";
	
	/**
	 * The statement has no IF NOT EXISTS, so it must run on a database that has no Route table
	 * yet, or execSQL throws.
	 */
	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate Route table");
		database.execSQL(DATABASE_CREATE_ROUTE);
	}
}
