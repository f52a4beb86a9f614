/*
 * Reads and writes the Gift table through a caller-owned SQLiteDatabase. Single rows go in through
 * insertGift or inserReplaceGift, and whole lists through insertBulkGift in one transaction. The
 * delete methods report whether any row was removed, and the queries return open Cursors that the
 * caller must close. The city and language filters treat a code stored as empty text, or as the
 * text 'null', as matching every city or language.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.GiftScheme.GIFT_CITY_CODE;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_DESCRIPTION;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_IMAGE_NAME;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_INSERTED_DATE;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_LAN_CODE;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_POINT;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_STORE_ID;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_TITLE;
import static com.draledor.traveldoor.database.GiftScheme.GIFT_UPDATED_DATE;
import static com.draledor.traveldoor.database.GiftScheme.ID_GIFT;
import static com.draledor.traveldoor.database.GiftScheme.TABLE_GIFT_NAME;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

public class GiftDAO {

	private final SQLiteDatabase db;

	public GiftDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Maps each argument to its column and inserts the row. Returns the new row id, or -1 when the
	 * insert fails, such as on an _id already present.
	 */
	public long insertGift(int _id, String city_code, String store_id
			,String title, String description, String image_name
			,int point, String inserted_date
			,String updated_date,String language_code){
		
		ContentValues values = new ContentValues();
		
		values.put(ID_GIFT , _id);
		values.put(GIFT_CITY_CODE , city_code);	
		values.put(GIFT_STORE_ID , store_id);
		values.put(GIFT_TITLE , title);		
		values.put(GIFT_DESCRIPTION , description);
		values.put(GIFT_IMAGE_NAME , image_name);
		values.put(GIFT_POINT , point);

		values.put(GIFT_INSERTED_DATE, inserted_date);
		values.put(GIFT_UPDATED_DATE, updated_date);
		values.put(GIFT_LAN_CODE, language_code);

		return db.insert(TABLE_GIFT_NAME, null , values);

	}//insertGift
	
	
	/**
	 * The id is written straight into the clause. Returns true only if a row was removed, so an
	 * unknown id gives false.
	 */
	public boolean deleteGiftById(int redeem_id){
		
		String whereClause = ID_GIFT + "=" + redeem_id;
		return  db.delete(TABLE_GIFT_NAME ,whereClause , null ) > 0;	
		
	}//delete
	
	/**
	 * A null where clause deletes every row. Returns false when the table was already empty.
	 */
	public boolean deleteAllGift(){
		
		return  db.delete(TABLE_GIFT_NAME ,null , null ) > 0;	
		
	}//delete all
	
	/**
	 * A null store_id becomes the text "null" through String.valueOf. It then deletes only rows
	 * whose store_id holds that text, not rows where store_id is SQL NULL.
	 */
	public boolean deleteGiftByStoreID(String store_id){
		
		String whereClause = GIFT_STORE_ID + "=?";
		return  db.delete(TABLE_GIFT_NAME ,whereClause , new String[]{ String.valueOf(store_id) } ) > 0;	
		
	}//delete
	
	
	/**
	 * Both codes must match. A row stored as language "en" and city "7" is removed only by the
	 * call ("en", "7"). Rows whose codes are blank or the text 'null' are left in place.
	 */
	public boolean deleteGiftByLanguageAndCity(String language_code,String city_code){
		
		String whereClause = GIFT_LAN_CODE + "=?" + " AND "
				+ GIFT_CITY_CODE + "=?";
		return  db.delete(TABLE_GIFT_NAME ,whereClause , new String[]{ String.valueOf(language_code), String.valueOf(city_code) } ) > 0;	
		
	}//delete
	/**
	 * Removes the city's gifts along with gifts whose city_code is empty text or the text 'null'.
	 * getGiftByCityCode treats those same rows as belonging to every city. A null argument binds
	 * as the text "null".
	 */
	public boolean deleteGiftByCity(String city_code){
		
		Log.e("GiftDAO","deleteGiftByCity  city_code: "+city_code);
		String whereClause = GIFT_CITY_CODE + "=?"
				+" OR "+GIFT_CITY_CODE+"= null"
				+" OR "+GIFT_CITY_CODE+"= ''"
				+" OR "+GIFT_CITY_CODE+"= 'null'";
		return  db.delete(TABLE_GIFT_NAME ,whereClause , new String[]{ String.valueOf(city_code) } ) > 0;	
		
	}
	
	/**
	 * Returns every column of every row.
	 */
	public Cursor getGift(){
		
		String query = "SELECT *" +" from "+ TABLE_GIFT_NAME ;
		return db.rawQuery(query , null);												

		
	}//getGift

	/**
	 * Returns just the image_name column, one row per gift of the given store.
	 */
	public Cursor getGiftByStoreID(String store_id){

		String query = "SELECT image_name" +" from "+ TABLE_GIFT_NAME
						+" where "+ GIFT_STORE_ID + " = ?" ;
		return db.rawQuery(query , new String[]{ String.valueOf(store_id) });

	}//getGiftByStoreID

	/**
	 * A row matches when its city_code is the given code, blank, or 'null', and likewise for
	 * language_code. With city "7" and language "en", a gift stored as ('', 'en') is returned,
	 * while one stored as ('7', 'fr') is not.
	 */
	public Cursor getGiftByCityCode(String city_code,String language_code){		
		
		String query = "SELECT *" +" from "+ TABLE_GIFT_NAME
				+ " where ("+ GIFT_CITY_CODE + "=?"
				+" or "+ GIFT_CITY_CODE + " = 'null'"
				+" or "+ GIFT_CITY_CODE + " = ''"
				+ ")"
				+ " and ("+ GIFT_LAN_CODE + "=?"
				+" or "+ GIFT_LAN_CODE + " = 'null'"
				+" or "+ GIFT_LAN_CODE + " = ''"
				+ ")"
		; 
		return db.rawQuery(query , new String[]{ String.valueOf(city_code), String.valueOf(language_code) });												

		
	}//

	/**
	 * Applies the same city rule as getGiftByCityCode, with no language filter.
	 */
	public Cursor getGiftByCityCodeOnly(String city_code){		

		String query = "SELECT *" +" from "+ TABLE_GIFT_NAME
				+ " where ("+ GIFT_CITY_CODE + "=?"
				+" or "+ GIFT_CITY_CODE + " = 'null'"
				+" or "+ GIFT_CITY_CODE + " = ''"
				+ ")"
				;
		return db.rawQuery(query , new String[]{ String.valueOf(city_code) });


	}//

	/**
	 * Returns a one-column cursor holding the gift's point, or an empty cursor when no gift has
	 * that id.
	 */
	public Cursor getPointByGiftId(int gift_id) {
		
		String query = "SELECT point" +" from "+ TABLE_GIFT_NAME 
						+" where "+ ID_GIFT + " = " + gift_id ;
		return db.rawQuery(query , null);
	}//getPointByGiftId
	
	/**
	 * replace deletes any row with the same _id and writes this one in its place. Returns true
	 * when the row was written and false when SQLite returns -1.
	 */
	public boolean inserReplaceGift(int _id, String city_code, String store_id
			,String title, String description, String image_name
			,int point, String inserted_date
			,String updated_date,String language_code){
		
		ContentValues values = new ContentValues();
		
		values.put(ID_GIFT , _id);
		values.put(GIFT_CITY_CODE , city_code);	
		values.put(GIFT_STORE_ID , store_id);
		values.put(GIFT_TITLE , title);		
		values.put(GIFT_DESCRIPTION , description);
		values.put(GIFT_IMAGE_NAME , image_name);
		values.put(GIFT_POINT , point);

		values.put(GIFT_INSERTED_DATE, inserted_date);
		values.put(GIFT_UPDATED_DATE, updated_date);
		values.put(GIFT_LAN_CODE, language_code);

		return db.replace(TABLE_GIFT_NAME, null , values) > 0;
		
	}//inserReplaceGift
	/**
	 * Inserts all gifts in one transaction, reusing one compiled statement. Any exception, such as
	 * a duplicate _id or a null field (bindString rejects null), rolls back the whole batch and is
	 * thrown to the caller.
	 */
	public void insertBulkGift(ArrayList<GiftBean> giftList) {

		// The column order here fixes the bind indexes 1 to 10 used in the loop below.
		String mySql = "INSERT into "+TABLE_GIFT_NAME+ " ("
				+ID_GIFT 			+" ,"
				+GIFT_CITY_CODE		+" ,"
				+GIFT_STORE_ID		+" ,"
				+GIFT_TITLE			+" ,"
				+GIFT_DESCRIPTION 	+" ,"
				+GIFT_IMAGE_NAME	+" ,"
				+GIFT_POINT			+" ,"
				+GIFT_INSERTED_DATE+" ,"
				+GIFT_UPDATED_DATE	+" ,"
				+GIFT_LAN_CODE
				+") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		SQLiteStatement statement = null;

		try{
			db.beginTransaction();
			// The statement is compiled once, so each pass of the loop only rebinds and executes
			// instead of parsing the SQL for every gift.
			statement = db.compileStatement(mySql);

			for(int i=0; i< giftList.size(); i++){
				GiftBean tourGc = giftList.get(i);
				
				// The stored image_name is the result of cutString, not the bean's raw value.
				String tempimagename = new TravelDoorUtils().cutString(tourGc.image_name);
				
				// All ten slots are rebound on each pass, so no value from the previous gift
				// carries into the next row.
				statement.bindLong(1, tourGc._id);
				statement.bindString(2, tourGc.city_code);
				statement.bindString(3, tourGc.store_id);
				statement.bindString(4, tourGc.title);
				statement.bindString(5, tourGc.description);
				statement.bindString(6, tempimagename);
				statement.bindLong(7, tourGc.point);
				statement.bindString(8, tourGc.inserted_date);
				statement.bindString(9, tourGc.updated_date);
				statement.bindString(10, tourGc.lan_Code);
				
				statement.execute();

			}//for

			// This is reached only after every row has executed. Without it, endTransaction would
			// roll back all the inserts.
			db.setTransactionSuccessful();
		}//try
		catch (Exception e) {
			throw e;
		}
		finally {
			// The statement is closed before the transaction ends, whether the loop finished or
			// threw.
			if (statement != null) {
				statement.close();
			}
			// An exception from endTransaction is dropped, so any error from the insert loop is
			// the one the caller receives.
			try{ db.endTransaction();}catch (Exception e) {
			}
		}//finally
		
	}//insertBulkGift
}
