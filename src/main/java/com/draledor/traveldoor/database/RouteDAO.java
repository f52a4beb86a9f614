/*
 * Reads, writes and deletes rows of the Route table through the SQLiteDatabase given at
 * construction, using the RouteScheme column names. Inserts return the new row id, and deletes
 * report whether any row was removed. Queries return a raw Cursor, which the caller reads and must
 * close.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RouteDAO {
	private final SQLiteDatabase db;

	public RouteDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Puts the account, name, fifteen pin values, dates, walk/car flag and fifteen isPin values
	 * under their columns. _id is left out so that SQLite assigns it. Each pinN and isPinN goes to
	 * its numbered column, so argument order is the stored order: swapping two pin arguments swaps
	 * those stops. Returns the new id, or -1 if the insert fails.
	 */
	public long insertRoute(String accountId, String name, String pin1,
			String pin2, String pin3, String pin4, String pin5, String pin6,
			String pin7, String pin8, String pin9, String pin10, String pin11,
			String pin12, String pin13, String pin14, String pin15,
			String application_id, String inserted_date, String updated_date,
			int flag_walk_car, String isPin1, String isPin2, String isPin3,
			String isPin4, String isPin5, String isPin6, String isPin7,
			String isPin8, String isPin9, String isPin10, String isPin11,
			String isPin12, String isPin13, String isPin14, String isPin15) {

		ContentValues newRouteValues = new ContentValues();
		newRouteValues.put(RouteScheme.ROUTE_ACCOUNT_ID, accountId);
		newRouteValues.put(RouteScheme.ROUTE_NAME, name);
		newRouteValues.put(RouteScheme.ROUTE_PIN1, pin1);
		newRouteValues.put(RouteScheme.ROUTE_PIN2, pin2);
		newRouteValues.put(RouteScheme.ROUTE_PIN3, pin3);
		newRouteValues.put(RouteScheme.ROUTE_PIN4, pin4);
		newRouteValues.put(RouteScheme.ROUTE_PIN5, pin5);
		newRouteValues.put(RouteScheme.ROUTE_PIN6, pin6);
		newRouteValues.put(RouteScheme.ROUTE_PIN7, pin7);
		newRouteValues.put(RouteScheme.ROUTE_PIN8, pin8);
		newRouteValues.put(RouteScheme.ROUTE_PIN9, pin9);
		newRouteValues.put(RouteScheme.ROUTE_PIN10, pin10);
		newRouteValues.put(RouteScheme.ROUTE_PIN11, pin11);
		newRouteValues.put(RouteScheme.ROUTE_PIN12, pin12);
		newRouteValues.put(RouteScheme.ROUTE_PIN13, pin13);
		newRouteValues.put(RouteScheme.ROUTE_PIN14, pin14);
		newRouteValues.put(RouteScheme.ROUTE_PIN15, pin15);
		newRouteValues.put(RouteScheme.ROUTE_APPLICATION_ID, application_id);
		newRouteValues.put(RouteScheme.ROUTE_INSERTED_DATE, inserted_date);
		newRouteValues.put(RouteScheme.ROUTE_UPDATED_DATE, updated_date);
		newRouteValues.put(RouteScheme.ROUTE_FLAG_WALK_CAR, flag_walk_car);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN1, isPin1);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN2, isPin2);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN3, isPin3);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN4, isPin4);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN5, isPin5);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN6, isPin6);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN7, isPin7);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN8, isPin8);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN9, isPin9);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN10, isPin10);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN11, isPin11);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN12, isPin12);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN13, isPin13);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN14, isPin14);
		newRouteValues.put(RouteScheme.ROUTE_IS_PIN15, isPin15);
		return db.insert(RouteScheme.TABLE_ROUTE_NAME, null, newRouteValues);
	}

	public boolean deleteRouteById(long id) {
		// The id is concatenated into the where clause. Because it is a long, the text holds only
		// digits and a possible minus sign; for example, id 7 gives _id=7.
		String whereValue = RouteScheme.ID_ROUTE + "=" + id;
		int num = db.delete(RouteScheme.TABLE_ROUTE_NAME, whereValue, null);
		// delete returns the number of rows removed, so false means no row had that id.
		return num > 0;
	}

	/**
	 * A null where clause deletes every row, and false means the table was already empty. The
	 * autoincrement counter is not reset, so new routes keep getting higher ids.
	 */
	public boolean deleteTableRoute() {
		int num = db.delete(RouteScheme.TABLE_ROUTE_NAME, null, null);
		return num > 0;
	}

	/**
	 * The cursor holds at most one row because _id is the primary key. An unknown id gives an
	 * empty cursor, not null.
	 */
	public Cursor getRouteById(int id) {
		String sql = "SELECT * from " + RouteScheme.TABLE_ROUTE_NAME
				+ " where " + RouteScheme.ID_ROUTE + " =" + id;
		return db.rawQuery(sql, null);
	}

	/**
	 * With no ORDER BY, SQL guarantees no row order. Sort in the caller, or add an ORDER BY, if
	 * order matters.
	 */
	public Cursor getAllRoute() {
		String sql = "SELECT * from " + RouteScheme.TABLE_ROUTE_NAME;
		return db.rawQuery(sql, null);
	}
}
