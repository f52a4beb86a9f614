/*
 * Reads and writes the Got_Coupon table through a caller-owned SQLiteDatabase. Rows are keyed by
 * coupon_id and scoped by application_id. draft holds text, and the draft queries select only rows
 * whose draft is '0'. Numeric arguments are concatenated into the SQL text. Queries return Cursors
 * that the caller must close.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_APPLICATION_ID;
import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_DRAFT;
import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_ID;
import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_STORE_ID;
import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_STORE_NAME;
import static com.draledor.traveldoor.database.GotCouponScheme.GOT_COUPON_USER_ID;
import static com.draledor.traveldoor.database.GotCouponScheme.TABLE_GOT_COUPON_NAME;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GotCouponDAO {

	private final SQLiteDatabase db;
	
	public GotCouponDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Deletes every coupon row for the store, across all users and applications. Returns true when
	 * at least one row was removed.
	 */
	public boolean deleteGotCouponByLCO_store_id(int lco_store_id){
		String whereClause = GOT_COUPON_STORE_ID + "=" + lco_store_id;
		return db.delete(TABLE_GOT_COUPON_NAME, whereClause, null) > 0;
	}//deleteGotCouponByLCO_store_id
	
	/**
	 * Returns the new row id, or -1 if a row with this coupon_id already exists.
	 */
	public long insertGotCoupon(int _id, String store_id, String user_id
			,String draft, String store_name, int application_id) {
		
		ContentValues values = new ContentValues();
		
		values.put(GOT_COUPON_ID, _id);
		values.put(GOT_COUPON_STORE_ID, store_id);
		values.put(GOT_COUPON_USER_ID, user_id);
		values.put(GOT_COUPON_DRAFT, draft);
		values.put(GOT_COUPON_STORE_NAME, store_name);
		values.put(GOT_COUPON_APPLICATION_ID, application_id);
		
		return db.insert(TABLE_GOT_COUPON_NAME, null, values);		
	}//insertGotCoupon
	
	/**
	 * The table is named in lower case here. SQLite table names are case-insensitive, so this
	 * still reads Got_Coupon.
	 */
	public Cursor getAllCoupon(int app_id){
		String query = "SELECT * from got_coupon" 
								+" where "+ GOT_COUPON_APPLICATION_ID + " = " + app_id;
		return db.rawQuery(query , null);
	}//getAllCoupon
	
	/**
	 * Narrows the result to one store, one application and one user. store_id and user_id are text
	 * columns compared with integer literals. SQLite converts the literal to the column's text
	 * affinity, so the stored text "12" matches 12.
	 */
	public Cursor getCouponWithStoreId(int coupon_store_id, int user_id, int application_id){
		
				
		String query = "select * from "+ TABLE_GOT_COUPON_NAME + " where "
									  + GOT_COUPON_STORE_ID +" =" + coupon_store_id + " and "
									  + GOT_COUPON_APPLICATION_ID + " = " + application_id+ " and "
									  + GOT_COUPON_USER_ID 	+ " = " + user_id;

		return db.rawQuery(query , null);
	}//getCouponWithStoreId
	
	/**
	 * Rewrites every column except coupon_id in the row with that id. Returns the number of rows
	 * changed, which is 0 when the id is absent.
	 */
	public long updateGotCoupon(int _id, String store_id, String user_id
			,String draft, String store_name, int application_id) {
		
		ContentValues values = new ContentValues();
		
		values.put(GOT_COUPON_STORE_ID, store_id);
		values.put(GOT_COUPON_USER_ID, user_id);
		values.put(GOT_COUPON_DRAFT, draft);
		values.put(GOT_COUPON_STORE_NAME, store_name);
		values.put(GOT_COUPON_APPLICATION_ID, application_id);
		
		return db.update(TABLE_GOT_COUPON_NAME, values, GOT_COUPON_ID +" = "+_id   , null);		
	}//updateGotCoupon
	
	/**
	 * Matches only rows whose draft is exactly '0'; any other value, or null, is excluded.
	 */
	public Cursor getAllCouponDraft(int app_id){
		String query = "SELECT * from got_coupon" 
								+" where "+ GOT_COUPON_DRAFT + " = '0' and "
								+ GOT_COUPON_APPLICATION_ID + " = " + app_id;
		return db.rawQuery(query , null);
	}//getAllCouponDraft
	
	/**
	 * Adds a store filter to the same draft and application conditions used by getAllCouponDraft.
	 */
	public Cursor getCouponDraftByStore_id(int store_id,int app_id){
		String query = "SELECT * from got_coupon" 
								+" where "+ GOT_COUPON_DRAFT + " = '0' and "
								+ GOT_COUPON_STORE_ID + " = " + store_id+" and "
								+ GOT_COUPON_APPLICATION_ID + " = " + app_id;
		return db.rawQuery(query , null);
	}//getCouponDraftByStore_id
}//GotCouponDAO
