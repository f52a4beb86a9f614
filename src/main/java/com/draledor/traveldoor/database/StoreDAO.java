/*
 * Reads and writes rows of the Store table through one SQLiteDatabase handed in at construction,
 * with column names taken from StoreScheme. Queries build their SQL by joining the int arguments
 * into the WHERE clause and return a raw Cursor from rawQuery. Deletes return whether at least one
 * row went, insertStore returns the new row id, and updates return the affected row count. Keyed
 * methods match on one of two columns: the autoincrement _id or the separate store_id.
 * getAllMyMapStoreByApplicationId and getExistMyMapFromStore only return rows whose shared flag is
 * 0, while deleteAllFromStore only removes rows whose flag is 1.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StoreDAO {
	/**
	 * The database is not opened or closed here; its lifetime belongs to whoever passes it in, and
	 * every method runs against it directly without a transaction of its own.
	 */
	private final SQLiteDatabase db;

	public StoreDAO(SQLiteDatabase database) {
		this.db = database;
	}

	/**
	 * @param id
	 * @return cursor getAllStoreByIdMyMap
	 */
	public Cursor getAllStoreByIdMyMap(int id) {
		
		// Matches on the _id primary key, so the cursor holds at most one row; the query text is
		// the same as in getAllStoreByPrimaryId. For id 7 the SQL reads SELECT * FROM Store where
		// _id = 7.
		String query = "SELECT * FROM " + StoreScheme.TABLE_STORE_NAME
				+ " where " + StoreScheme.ID_STORE + " = " + id;
		// The caller owns the returned Cursor and must close it; an unmatched id yields an empty
		// cursor, not null.
		return db.rawQuery(query, null);
	}
	
	public Cursor getAllMyMapStoreByApplicationId(int id) {
		
		// Returns only rows with shared flag 0 for the given application, newest _id first.
		// application_id is a text column, so SQLite applies text affinity to the int literal and
		// a stored "12" matches id 12.
		String query = "SELECT * FROM " + StoreScheme.TABLE_STORE_NAME
				+ " WHERE " + StoreScheme.STORE_APPLICATION_ID + " = " + id+ " AND "
						+ StoreScheme.STORE_SHARED_FLG+" = "+0+""
								+ " ORDER BY "+StoreScheme.ID_STORE +" DESC";
		return db.rawQuery(query, null);
	}	


	/**
	 * @param id
	 * @return cursor getAllStoreByPrimaryId
	 */
	public Cursor getAllStoreByPrimaryId(int id) {

		// Runs the same lookup by _id as getAllStoreByIdMyMap, with no shared-flag filter.
		String query = "SELECT * FROM " + StoreScheme.TABLE_STORE_NAME
				+ " where " + StoreScheme.ID_STORE + " = " + id;
		return db.rawQuery(query, null);
	}

	/**
	 * get all data from Store table
	 * @return cursor getAllStore
	 */
	public Cursor getAllStore() {
		// No WHERE clause, so the cursor spans every row whatever its shared flag; with no ORDER
		// BY, row order is left to SQLite.
		return db.rawQuery("SELECT * FROM " + StoreScheme.TABLE_STORE_NAME,
				null);
	}

	/**
	 * 
	 * get the parent of a subcategory from Categories table
	 * @param subCategories
	 * @return cursor parentBySubcategory
	 */
	public Cursor getParentBySubcategory(int subCategories) {

		// Reads from the Categories table rather than Store and returns only its parent column for
		// the row whose _id equals the argument; the cursor is empty when no such category exists.
		String query = "select parent from Categories  where _id = " + subCategories ;
		return db.rawQuery(query, null);
	}
	

	/**
	 * 
	 * get all data from Store table
	 * @param storeId
	 * @return cursor getAllStoreById
	 */
	public Cursor getAllStoreById( int storeId) {

		// Matches store_id, not the _id key; the schema does not make store_id unique, so the
		// cursor may hold several rows.
		String query = "SELECT * FROM " + StoreScheme.TABLE_STORE_NAME
				+ " where " + StoreScheme.STORE_STORE_ID + " = " + storeId;
		return db.rawQuery(query, null);
	}

	/**
	 * 
	 * get all data from Store table
	 * @param sharedFlg
	 * @return cursor getStoreNotShareByShared_Flg
	 */
	public Cursor getStoreNotShareByShared_Flg(int sharedFlg) {

		// The flag value is used as given, so the caller chooses which group of rows comes back,
		// for example 0 or 1.
		String query = "SELECT * FROM " + StoreScheme.TABLE_STORE_NAME
				+ " where " + StoreScheme.STORE_SHARED_FLG + " = " + sharedFlg;
		return db.rawQuery(query, null);
	}

	/**
	 * delete data by id
	 * @param id
	 * @return boolean 
	 */
	public boolean deleteStoreById(int id) {
		// Converts the deleted row count to a boolean: true when the _id matched a row, false when
		// nothing was removed.
		return db.delete(StoreScheme.TABLE_STORE_NAME, StoreScheme.ID_STORE
				+ "=" + id, null) > 0;
	}
	/**
	 * delete data by store id
	 * @param storeId
	 * @return boolean 
	 */
	public boolean deleteStoreByStoreId(int storeId) {
		// Removes every row carrying this store_id, which may be more than one; returns true if at
		// least one went.
		return db.delete(StoreScheme.TABLE_STORE_NAME, StoreScheme.STORE_STORE_ID
				+ "=" + storeId, null) > 0;
	}

	/**
	 * delete all data by flag = 1 from Store table
	 * @return boolean deleteAllFromStore
	 */
	public boolean deleteAllFromStore() {
		// Deletes only rows whose shared flag is 1; rows with flag 0 remain. Returns false when no
		// such rows exist.
		return db.delete(StoreScheme.TABLE_STORE_NAME,
				StoreScheme.STORE_SHARED_FLG + " = " + 1, null) > 0;
	}

	/**
	 * insert data to Store table
	 * @param storeId,name,category_id,employee_no,open_hour,fund_no,image_path,thumb_path,coordinate,city,recomment_no,creator_id,application_id,updated_cnt,shared_flg,inserted_date,updated_date,area_id,price,memo,all_share_flg,create_avatar,create_name,create_date,edit_name,edit_date,fax,rank,wifi_flg
	 * @return long insertStore
	 */
	public long insertStore(int storeId, String name, int categoryId, String employeeNo, String openHour, String fundNo,
			String imagePath, String thumbnailPath, String coordinate, String city, String recommendNo,
			String creatorId, String applicationId, String updateCount, int sharedFlg, String insertDate, String updatedDate, int areaId, String areaPrice,
			 String memo, int allShareFlg ,String createAvatar, String createName , String createDate , String editName , String editDate , String fax , String rank , int wifi_flg ) {
		// Fills every column except _id, so SQLite assigns the next autoincrement _id; a null
		// String argument is stored as SQL NULL.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_STORE_ID, storeId);
		cv.put(StoreScheme.STORE_NAME, name);
		cv.put(StoreScheme.STORE_CATEGORY_ID, categoryId);
		cv.put(StoreScheme.STORE_EMPLOYEE_NO, employeeNo);
		cv.put(StoreScheme.STORE_OPEN_HOUR, openHour);
		cv.put(StoreScheme.STORE_FOUND_NO, fundNo);
		cv.put(StoreScheme.STORE_IMAGE_PATH, imagePath);
		cv.put(StoreScheme.STORE_THUMB_PATH, thumbnailPath);
		cv.put(StoreScheme.STORE_COORDINATE, coordinate);
		cv.put(StoreScheme.STORE_CITY, city);
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		cv.put(StoreScheme.STORE_CREATOR_ID, creatorId);
		cv.put(StoreScheme.STORE_APPLICATION_ID, applicationId);
		cv.put(StoreScheme.STORE_UPDATED_CNT, updateCount);
		cv.put(StoreScheme.STORE_SHARED_FLG, sharedFlg);
		cv.put(StoreScheme.STORE_INSERTED_DATE, insertDate);
		cv.put(StoreScheme.STORE_UPDATED_DATE, updatedDate);
		cv.put(StoreScheme.STORE_AREA_ID, areaId);	
		cv.put(StoreScheme.STORE_AREA_PRICE, areaPrice);
		cv.put(StoreScheme.STORE_MEMO, memo);
		cv.put(StoreScheme.STORE_ALL_SHARE_FLG, allShareFlg);
		cv.put(StoreScheme.STORE_CREATE_AVATAR, createAvatar);
		cv.put(StoreScheme.STORE_CREATE_NAME, createName);
		cv.put(StoreScheme.STORE_CREATE_DATE, createDate);	
		cv.put(StoreScheme.STORE_EDIT_NAME, editName);
		cv.put(StoreScheme.STORE_EDIT_DATE, editDate);
		cv.put(StoreScheme.STORE_FAX, fax);
		cv.put(StoreScheme.STORE_RANK, rank);
		cv.put(StoreScheme.STORE_WIFI_FLG, wifi_flg);
		// insert returns the new row's _id, or -1 when the insert fails, because this form of the
		// call reports the error through its return value instead of throwing.
		return db.insert(StoreScheme.TABLE_STORE_NAME, null, cv);
	}

	/**
	* 
	* get the rank of a store from Store table
	* @param storeId
	* @return cursor getRankStoreById
	*/
	public Cursor getRankStoreById(int storeId) {
	
		// Selects only the rank column by store_id; when several rows share a store_id, the cursor
		// holds one rank per row.
		String query = "SELECT "+ StoreScheme.STORE_RANK + " FROM " + StoreScheme.TABLE_STORE_NAME
				+ " where " + StoreScheme.STORE_STORE_ID + " = " + storeId ;
		return db.rawQuery(query, null);
	}

	/**
	 * @param name,category_id,employeeNo,openHour,fundNo,imagePath,thumbnailPath,city,recommendNo,creatorId,applicationId,updatedCount,sharedFlg,insertDate,updatedDate,areaId,areaPrice,memo,allShareFlg,createAvatar, createName , createDate , editName , editDate , fax , rank , wifi_flg
	 * @param id
	 * @return number of rows updated
	 */
	public int updateStoreById(String name, int categoryId, String employeeNo,
			String openHour, String fundNo, String imagePath,String thumbnailPath, String city,
			String recommendNo, String creatorId, String applicationId, String updateCount, int sharedFlg, String insertDate, String updatedDate, int areaId, String areaPrice,
			String memo, int allShareFlg ,String createAvatar, String createName , String createDate , String editName , String editDate , String fax , String rank, int wifi_flg, int id) {

		// Uses the same column set as insertStore minus store_id and coordinate, so those two keep
		// their stored values.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_NAME, name);
		cv.put(StoreScheme.STORE_CATEGORY_ID, categoryId);
		cv.put(StoreScheme.STORE_EMPLOYEE_NO, employeeNo);
		cv.put(StoreScheme.STORE_OPEN_HOUR, openHour);
		cv.put(StoreScheme.STORE_FOUND_NO, fundNo);
		cv.put(StoreScheme.STORE_IMAGE_PATH, imagePath);
		cv.put(StoreScheme.STORE_THUMB_PATH, thumbnailPath);
		cv.put(StoreScheme.STORE_CITY, city);
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		cv.put(StoreScheme.STORE_CREATOR_ID, creatorId);
		cv.put(StoreScheme.STORE_APPLICATION_ID, applicationId);
		cv.put(StoreScheme.STORE_UPDATED_CNT, updateCount);
		cv.put(StoreScheme.STORE_SHARED_FLG, sharedFlg);
		cv.put(StoreScheme.STORE_INSERTED_DATE, insertDate);
		cv.put(StoreScheme.STORE_UPDATED_DATE, updatedDate);
		cv.put(StoreScheme.STORE_AREA_ID, areaId);	
		cv.put(StoreScheme.STORE_AREA_PRICE, areaPrice);
		cv.put(StoreScheme.STORE_MEMO, memo);
		cv.put(StoreScheme.STORE_ALL_SHARE_FLG, allShareFlg);
		cv.put(StoreScheme.STORE_CREATE_AVATAR, createAvatar);
		cv.put(StoreScheme.STORE_CREATE_NAME, createName);
		cv.put(StoreScheme.STORE_CREATE_DATE, createDate);	
		cv.put(StoreScheme.STORE_EDIT_NAME, editName);
		cv.put(StoreScheme.STORE_EDIT_DATE, editDate);
		cv.put(StoreScheme.STORE_FAX, fax);
		cv.put(StoreScheme.STORE_RANK, rank);
		cv.put(StoreScheme.STORE_WIFI_FLG, wifi_flg);

		// Targets the row by _id; returns 0 when no row has that id, and nothing is inserted in
		// that case.
		return db.update(StoreScheme.TABLE_STORE_NAME, cv, StoreScheme.ID_STORE
				+ " = " + id, null);

	}

	/**
	 * @param storeId,name,category_id,employeeNo,openHour,fundNo,imagePath,thumbnailPath,city,recommendNo,creatorId,applicationId,updatedCount,sharedFlg,insertDate,updatedDate,areaId,areaPrice,memo,allShareFlg,createAvatar, createName , createDate , editName , editDate , fax , rank , wifi_flg
	 * @param id
	 * @return number of rows updated
	 */
	public int updateAndShareStore(int storeId,String name, int categoryId, String employeeNo,
			String openHour, String fundNo, String imagePath,String thumbnailPath, String city,
			String recommendNo, String creatorId, String applicationId, String updateCount, int sharedFlg, String insertDate, String updatedDate, int areaId,  String areaPrice,
			String memo, int allShareFlg ,String createAvatar, String createName , String createDate , String editName , String editDate , String fax , String rank , int wifi_flg, int id) {

		// Unlike updateStoreById, this also rewrites store_id, so a row found by its _id can take
		// on a new store_id; coordinate is still left untouched.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_STORE_ID, storeId);
		cv.put(StoreScheme.STORE_NAME, name);
		cv.put(StoreScheme.STORE_CATEGORY_ID, categoryId);
		cv.put(StoreScheme.STORE_EMPLOYEE_NO, employeeNo);
		cv.put(StoreScheme.STORE_OPEN_HOUR, openHour);
		cv.put(StoreScheme.STORE_FOUND_NO, fundNo);
		cv.put(StoreScheme.STORE_IMAGE_PATH, imagePath);
		cv.put(StoreScheme.STORE_THUMB_PATH, thumbnailPath);
		cv.put(StoreScheme.STORE_CITY, city);
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		cv.put(StoreScheme.STORE_CREATOR_ID, creatorId);
		cv.put(StoreScheme.STORE_APPLICATION_ID, applicationId);
		cv.put(StoreScheme.STORE_UPDATED_CNT, updateCount);
		cv.put(StoreScheme.STORE_SHARED_FLG, sharedFlg);
		cv.put(StoreScheme.STORE_INSERTED_DATE, insertDate);
		cv.put(StoreScheme.STORE_UPDATED_DATE, updatedDate);
		cv.put(StoreScheme.STORE_AREA_ID, areaId);	
		cv.put(StoreScheme.STORE_AREA_PRICE, areaPrice);
		cv.put(StoreScheme.STORE_MEMO, memo);
		cv.put(StoreScheme.STORE_ALL_SHARE_FLG, allShareFlg);
		cv.put(StoreScheme.STORE_CREATE_AVATAR, createAvatar);
		cv.put(StoreScheme.STORE_CREATE_NAME, createName);
		cv.put(StoreScheme.STORE_CREATE_DATE, createDate);	
		cv.put(StoreScheme.STORE_EDIT_NAME, editName);
		cv.put(StoreScheme.STORE_EDIT_DATE, editDate);
		cv.put(StoreScheme.STORE_FAX, fax);
		cv.put(StoreScheme.STORE_RANK, rank);
		cv.put(StoreScheme.STORE_WIFI_FLG, wifi_flg);

		// The count is 0 or 1, since _id is the primary key.
		return db.update(StoreScheme.TABLE_STORE_NAME, cv, StoreScheme.ID_STORE
				+ " = " + id, null);

	}
	
	/**
	 * @param name,category_id,employeeNo,openHour,fundNo,imagePath,thumbnailPath,city,recommendNo,creatorId,applicationId,updatedCount,sharedFlg,insertDate,updatedDate,areaId,areaPrice,memo,allShareFlg,createAvatar, createName , createDate , editName , editDate , fax , rank , wifi_flg
	 * @param store_id
	 * @return number of rows updated
	 */
	public int updateStoreByStoreId(String name, int categoryId, String employeeNo,
			String openHour, String fundNo, String imagePath,String thumbnailPath, String city,
			String recommendNo, String creatorId, String applicationId, String updateCount, int sharedFlg, String insertDate, String updatedDate, int areaId,  String areaPrice,
			String memo, int allShareFlg ,String createAvatar, String createName , String createDate , String editName , String editDate , String fax , String rank , int wifi_flg, int store_id) {

		// Writes the same columns as updateStoreById, but the WHERE clause uses store_id, so every
		// row with that store_id gets the same values.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_NAME, name);
		cv.put(StoreScheme.STORE_CATEGORY_ID, categoryId);
		cv.put(StoreScheme.STORE_EMPLOYEE_NO, employeeNo);
		cv.put(StoreScheme.STORE_OPEN_HOUR, openHour);
		cv.put(StoreScheme.STORE_FOUND_NO, fundNo);
		cv.put(StoreScheme.STORE_IMAGE_PATH, imagePath);
		cv.put(StoreScheme.STORE_THUMB_PATH, thumbnailPath);
		cv.put(StoreScheme.STORE_CITY, city);
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		cv.put(StoreScheme.STORE_CREATOR_ID, creatorId);
		cv.put(StoreScheme.STORE_APPLICATION_ID, applicationId);
		cv.put(StoreScheme.STORE_UPDATED_CNT, updateCount);
		cv.put(StoreScheme.STORE_SHARED_FLG, sharedFlg);
		cv.put(StoreScheme.STORE_INSERTED_DATE, insertDate);
		cv.put(StoreScheme.STORE_UPDATED_DATE, updatedDate);
		cv.put(StoreScheme.STORE_AREA_ID, areaId);	
		cv.put(StoreScheme.STORE_AREA_PRICE, areaPrice);
		cv.put(StoreScheme.STORE_MEMO, memo);
		cv.put(StoreScheme.STORE_ALL_SHARE_FLG, allShareFlg);
		cv.put(StoreScheme.STORE_CREATE_AVATAR, createAvatar);
		cv.put(StoreScheme.STORE_CREATE_NAME, createName);
		cv.put(StoreScheme.STORE_CREATE_DATE, createDate);	
		cv.put(StoreScheme.STORE_EDIT_NAME, editName);
		cv.put(StoreScheme.STORE_EDIT_DATE, editDate);
		cv.put(StoreScheme.STORE_FAX, fax);
		cv.put(StoreScheme.STORE_RANK, rank);
		cv.put(StoreScheme.STORE_WIFI_FLG, wifi_flg);

		// The returned count can exceed 1 when several rows share the store_id.
		return db.update(StoreScheme.TABLE_STORE_NAME, cv, StoreScheme.STORE_STORE_ID
				+ " = " + store_id, null);

	}

	/**
	 * @param recommendNo
	 * @param rank
	 * @param store_id
	 * @return int updateStore
	 */
	public int updateStore(String recommendNo, String rank, int store_id) {

		// Touches only recomment_no and rank and leaves the rest of each matching row unchanged;
		// this does the work of updateStoreRecommend and updateStoreRank in one statement.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		cv.put(StoreScheme.STORE_RANK, rank);
		return db.update(StoreScheme.TABLE_STORE_NAME, cv,
				StoreScheme.STORE_STORE_ID + " = " + store_id, null);
	}

	/**
	 * @param shared_flg
	 * @param id
	 * @return int updateStoreShareFlag
	 */
	public int updateStoreShareFlag(int shared_flg, int id) {

		// Moves a single row, by _id, between the shared-flag groups that the queries above filter
		// on; setting it to 1, for example, puts the row in the set that deleteAllFromStore
		// removes.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_SHARED_FLG, shared_flg);
		return db.update(StoreScheme.TABLE_STORE_NAME, cv, StoreScheme.ID_STORE
				+ " = " + id, null);
	}

	/**
	 * @param name - name update
	 * @param id
	 * @return int updateStoreNameById
	 */
	public int updateStoreNameById(String name, int id) {

		// Only the name column changes; a null name stores SQL NULL.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_NAME, name);
		return db.update(StoreScheme.TABLE_STORE_NAME, cv, StoreScheme.ID_STORE
				+ " = " + id, null);
	}

	/**
	 * @param recommendNo
	 * @param store_id
	 * @return int update_StoreRecommend
	 */
	public int updateStoreRecommend(String recommendNo, int store_id) {

		// Keyed on store_id, so all rows with that store_id get the new recomment_no.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_RECOMMENT_NO, recommendNo);
		return db.update(StoreScheme.TABLE_STORE_NAME, cv,
				StoreScheme.STORE_STORE_ID + " = " + store_id, null);
	}
	
	/**
	 * @param rank
	 * @param store_id
	 * @return int updateStoreRank
	 */
	public int updateStoreRank(String rank, int store_id) {

		// Uses the same store_id keying as updateStoreRecommend but writes only rank.
		ContentValues cv = new ContentValues();
		cv.put(StoreScheme.STORE_RANK, rank);
		return db.update(StoreScheme.TABLE_STORE_NAME, cv,
				StoreScheme.STORE_STORE_ID + " = " + store_id, null);
	}
	
	/**
	 * 
	 * @param storeId
	 * @return cursor getExistMyMapFromStore
	 */
	public Cursor getExistMyMapFromStore(int storeId) {
		// Returns rows that have this store_id and shared flag 0, so the cursor's row count tells
		// whether such a row exists. For storeId 5 the condition reads store_id =5 and shared_flg
		// = 0.
		String query = "SELECT * from " + StoreScheme.TABLE_STORE_NAME + " where "
		+  StoreScheme.STORE_STORE_ID +" ="+ ""+storeId+ " and " + StoreScheme.STORE_SHARED_FLG + " = " + 0 ;
		return db.rawQuery(query, null);
	}
	
	/**
	 * Filters on both flags at once; for shared_flg 0 and wifi_flg 1, only rows matching both
	 * values come back.
	 */
	public Cursor getWifiFromStore(int shared_flg, int wifi_flg) {
		String query = "SELECT * from " + StoreScheme.TABLE_STORE_NAME + " where "
		+  StoreScheme.STORE_SHARED_FLG +" = "+ ""+shared_flg+ " and " + StoreScheme.STORE_WIFI_FLG + " = " + wifi_flg ;
		return db.rawQuery(query, null);
	}
}
