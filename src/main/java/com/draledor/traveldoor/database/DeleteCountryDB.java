/*
 * Removes one application's rows from fifteen tables, one method per table. Each method issues a
 * single DELETE whose WHERE clause tests application_id against the given int. The methods share
 * only the database handle and none opens a transaction. A caller running them in sequence
 * therefore keeps the deletions already done if a later one throws. Each returns true when at
 * least one row was removed, so false means nothing matched rather than a failure.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;

public class DeleteCountryDB {
	
	/**
	 * Every delete runs on this caller-owned handle.
	 */
	private final SQLiteDatabase db;
	
	public DeleteCountryDB(SQLiteDatabase db){
		this.db = db;
	}
	
	// Delete Country
	public boolean deleteAreaByApp_id(int app_id){
		// The initial false is replaced at once by the test on the affected-row count: 3 rows
		// deleted gives true, 0 gives false.
		boolean result = false;
		result = db.delete("Area", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteGeneralByApp_id(int app_id){
		boolean result = false;
		result = db.delete("General", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteBookMarkByApp_id(int app_id){
		boolean result = false;
		// Removes bookmarks of both kinds, Store and LCO_store, because application_id is the only
		// test.
		result = db.delete("BookMark", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteCategoriesByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Categories", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteCommentsByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Comments", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteCountry_InformationByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Country_information", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteCouponByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Coupon", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteFeatureByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Feature", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteFriendsByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Friends", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteGotCouponByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Got_Coupon", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteGpsByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Gps", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteLCO_storeByApp_id(int app_id){
		boolean result = false;
		// LCO_store and Store are cleared by separate methods, each matching only its own table's
		// application_id.
		result = db.delete("LCO_store", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deletePointByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Point", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteRouteByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Route", "application_id=" + app_id, null) > 0;
		return result;
	}
	
	public boolean deleteStoreByApp_id(int app_id){
		boolean result = false;
		result = db.delete("Store", "application_id=" + app_id, null) > 0;
		return result;
	}
}
