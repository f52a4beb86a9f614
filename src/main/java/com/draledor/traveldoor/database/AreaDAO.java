/*
 * Reads and writes the Area table, which links an area name and coordinate text to an application
 * id. Single rows go through insertArea, which fails on an existing _id, or insertOrReplaceArea,
 * which overwrites it; insertBulkArea writes a whole list through one compiled statement inside a
 * transaction. Lookup methods return Cursors the caller must close.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.AreaScheme.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draledor.traveldoor.bean.AreaBean;

import java.util.ArrayList;

public class AreaDAO {
	private final SQLiteDatabase db;

	public AreaDAO(SQLiteDatabase db) {
		this.db = db;
	}

	public Cursor getAllArea() {
		String SelectAlldata = "SELECT * from Area";
		return db.rawQuery(SelectAlldata, null);
	}

	/**
	 * The argument is bound to the area_name condition, and the cursor holds only the _id column
	 * of matching rows.
	 */
	public Cursor getAreaIdByAreaName(String coordinate) {
		String SelectAlldata = "SELECT " + ID_AREA + " from Area where "
				+ AREA_AREA_NAME + " = ?";
		return db.rawQuery(SelectAlldata, new String[] { String.valueOf(coordinate) });
	}
	
	/**
	 * Compares application_id, a text column, with an unquoted number; SQLite applies the column's
	 * text affinity to the number, so 12 matches a stored "12".
	 */
	public Cursor getAreaName(int application_id) {
		String SelectAreaName = "SELECT " + AREA_AREA_NAME + " from Area where " + AREA_APPLICATION_ID + " = " + application_id ;
		return db.rawQuery(SelectAreaName, null);
	}

	public Cursor getAreaNameByAreaId(int ID) {
		String SelectAlldata = "SELECT " + AREA_AREA_NAME + " from Area where "
				+ ID_AREA + " = " + ID;
		return db.rawQuery(SelectAlldata, null);
	}

	/**
	 * Returns the row ID from insert, which equals ID, or -1 when SQLite rejects the row, such as
	 * on an existing _id; 0 comes back only when some other exception is thrown, after its stack
	 * trace is printed.
	 */
	public long insertArea(int ID, String area_name, String coordinate,
			String application_id, String inserted_date, String updated_date) {
		try {
		ContentValues content = new ContentValues();
		content.put(ID_AREA, ID);
		content.put(AREA_AREA_NAME, area_name);
		content.put(AREA_COORDINATE1, coordinate);
		content.put(AREA_APPLICATION_ID, application_id);
		content.put(AREA_INSERTED_DATE, inserted_date);
		content.put(AREA_UPDATED_DATE, updated_date);
		return db.insert(TABLE_AREA_NAME, null, content);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * replace deletes any row with the same _id and then inserts this one, so after success
	 * exactly one row holds this _id with these values; it returns ID, or -1 on failure.
	 */
	public long insertOrReplaceArea(int ID, String area_name, String coordinate,
			String application_id, String inserted_date, String updated_date) {
		ContentValues content = new ContentValues();
		content.put(ID_AREA, ID);
		content.put(AREA_AREA_NAME, area_name);
		content.put(AREA_COORDINATE1, coordinate);
		content.put(AREA_APPLICATION_ID, application_id);
		content.put(AREA_INSERTED_DATE, inserted_date);
		content.put(AREA_UPDATED_DATE, updated_date);
		return db.replace(TABLE_AREA_NAME, null, content);
	}

	/**
	 * All rows go in one transaction. A failure on any row, such as a duplicate _id or a null
	 * string field, rolls back the whole batch and is thrown to the caller.
	 */
	public void insertBulkArea(ArrayList<AreaBean> al)
	{
		try {
			db.beginTransaction();

			String sql = "INSERT into " + TABLE_AREA_NAME +
					" (" + ID_AREA + " ," + AREA_AREA_NAME + " ," + AREA_COORDINATE1
							+ " ," + AREA_APPLICATION_ID + " ," + AREA_INSERTED_DATE
							+ " ," + AREA_UPDATED_DATE + ") values (?, ?, ?, ?, ?, ?);";

			// Compiled once and reused: each pass rebinds all six parameters before execute, so no
			// value carries over from the previous row.
			SQLiteStatement sqLiteStatement = db.compileStatement(sql);

			AreaBean areaBean = null;
			try {
			for(int i=0; i<al.size(); i++)
			{
				areaBean = al.get(i);
				sqLiteStatement.bindLong(1, areaBean.get_id());
				sqLiteStatement.bindString(2, areaBean.getArea_name());
				sqLiteStatement.bindString(3, areaBean.getCoordinate());
				sqLiteStatement.bindString(4, areaBean.getApplication_id());
				sqLiteStatement.bindString(5, areaBean.getInserted_date());
				sqLiteStatement.bindString(6, areaBean.getUpdated_date());
				sqLiteStatement.execute();
			}
			} finally {
				// Closed before endTransaction runs in the outer finally, whether the loop
				// finished or threw.
				sqLiteStatement.close();
			}
			// Reached only when every row executed; without it, endTransaction rolls everything
			// back. An empty list commits a transaction with no rows.
			db.setTransactionSuccessful();
		} catch(Exception e) {
			throw e;
		} finally {
			try {
				// Commits or rolls back depending on setTransactionSuccessful; an exception from
				// ending the transaction is dropped, so it cannot replace an insert error being
				// rethrown.
				db.endTransaction();
			} catch (Exception e2) {
			}
		}
	}
}
