/*
 * Writes rows into the Point table through the SQLiteDatabase given at construction. The DAO holds
 * no other state and neither opens nor closes that database.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class PointDAO {
	private final SQLiteDatabase db;

	public PointDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Copies all nine arguments into ContentValues under the PointScheme column names and inserts
	 * them. The caller supplies _id, so a value already in the table breaks the primary key, and
	 * insert then returns -1 instead of the row id.
	 */
	public long insertPoint(int _id,	String accountId,
			String storeId,
			String couponId,
			String point,
			String applicationId,
			String insertedDate,
			String updatedDate,
			String languageId){
		ContentValues values = new ContentValues();
		values.put(PointScheme.ID_POINT, _id);
		values.put(PointScheme.POINT_ACCOUNT_ID, accountId);
		values.put(PointScheme.POINT_STORE_ID, storeId);
		values.put(PointScheme.POINT_COUPON_ID, couponId);
		values.put(PointScheme.POINT_POINT, point);
		values.put(PointScheme.POINT_APPLICATION_ID, applicationId);
		values.put(PointScheme.POINT_INSERTED_DATE, insertedDate);
		values.put(PointScheme.POINT_UPDATE_DATE, updatedDate);
		values.put(PointScheme.POINT_LANGUAGE_ID, languageId);
		return db.insert(PointScheme.TABLE_POINT_NAME, null, values);
	}
}
