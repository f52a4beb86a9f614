/*
 * Reads and writes the Country_information table, whose rows link to a parent row through
 * parent_id, on one SQLiteDatabase handed in at construction. Queries return raw Cursors that the
 * caller must close. Single inserts return the new row id, and bulk inserts run in one
 * transaction. Entries carry their own _id rather than a generated one.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draledor.traveldoor.bean.Country_InformationBean;

import java.util.ArrayList;

public class Country_InformationDAO {

	private final SQLiteDatabase db;

	public Country_InformationDAO(SQLiteDatabase db) {
		this.db = db;
	}

	// Counts, per country code, the child entries that have a description
	public Cursor getCodeInfoExists(int application_id) {
		// Self-join: CountryP is the parent and CountryC each child whose parent_id equals the
		// parent's _id; text parent_id values compare numerically against the integer _id.
		// Example: a parent with code X and three children, two with a non-empty description,
		// yields X with count 2. Parents with no such child are absent, and NULL descriptions also
		// fail the != '' test.
		return db.rawQuery("SELECT " + "CountryP."
				+ Country_InformationScheme.COUNTRY_INFORMATION_CODE + ", COUNT(" + "CountryP."
				+ Country_InformationScheme.COUNTRY_INFORMATION_CODE + ")" 
				+ " FROM " + Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME + " AS " + "CountryP"
				+ " JOIN " + Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME + " AS " + "CountryC"
				+ " ON " + "CountryP" + "." + Country_InformationScheme.ID_COUNTRY_INFORMATION + " = " + "CountryC" + "." + Country_InformationScheme.COUNTRY_INFORMATION_PARENT_ID
				+ " WHERE " + "CountryP" + "." + Country_InformationScheme.COUNTRY_INFORMATION_APPLICATION_ID + " = " + application_id + " AND " + "CountryC" + "." + Country_InformationScheme.COUNTRY_INFORMATION_DISCRIPTION + " != ''"
				+ " GROUP BY " + "CountryP" + "." + Country_InformationScheme.COUNTRY_INFORMATION_CODE
				, null);
	}

	/**
	 * The argument is matched against parent_id, so this lists the name and description of the
	 * children of the row whose _id equals it.
	 */
	public Cursor getCountryDetail(int code, int application_id) {
		return db.rawQuery("SELECT " + Country_InformationScheme.COUNTRY_INFORMATION_NAME
				+ "," + Country_InformationScheme.COUNTRY_INFORMATION_DISCRIPTION
				+ " from " + Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME
				+ " where " + Country_InformationScheme.COUNTRY_INFORMATION_PARENT_ID + " =" + code + " and "
				+ Country_InformationScheme.COUNTRY_INFORMATION_APPLICATION_ID + " = "
				+ application_id, null);
	}

	/**
	 * Matches _id, returning the row's own name rather than its children's.
	 */
	public Cursor getCountryDetailTitle(int code) {
		return db.rawQuery("SELECT " + Country_InformationScheme.COUNTRY_INFORMATION_NAME
				+ " from " + Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME
				+ " where " + Country_InformationScheme.ID_COUNTRY_INFORMATION + " =" + code, null);
	}

	/**
	 * The name is bound against the code column, not name. String.valueOf turns a null argument
	 * into the text null, which then matches only a code of that text.
	 */
	public Cursor getCountryIdByCountryName(String country_name, int application_id) {
		return db.rawQuery("SELECT " + Country_InformationScheme.ID_COUNTRY_INFORMATION
				+ " from " + Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME
				+ " where "
				+ Country_InformationScheme.COUNTRY_INFORMATION_APPLICATION_ID
				+ " = "
				+ application_id
				+ " and "
				+ Country_InformationScheme.COUNTRY_INFORMATION_CODE
				+ " = ?", new String[] { String.valueOf(country_name) });
	}

	/**
	 * _id is supplied by the caller. Since _id is the primary key and the schema has no
	 * AUTOINCREMENT, an existing _id makes the insert fail and return -1.
	 */
	public long insertCOUNTRY_INFORMATION(int _id, String code, String name,
			String discription, String parent_id, String application_id,
			String inserted_date, String updated_date) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(Country_InformationScheme.ID_COUNTRY_INFORMATION,
				_id);
		initialValues.put(Country_InformationScheme.COUNTRY_INFORMATION_CODE,
				code);
		initialValues.put(Country_InformationScheme.COUNTRY_INFORMATION_NAME,
				name);
		initialValues.put(
				Country_InformationScheme.COUNTRY_INFORMATION_DISCRIPTION,
				discription);
		initialValues.put(
				Country_InformationScheme.COUNTRY_INFORMATION_PARENT_ID,
				parent_id);
		initialValues.put(
				Country_InformationScheme.COUNTRY_INFORMATION_APPLICATION_ID,
				application_id);
		initialValues.put(
				Country_InformationScheme.COUNTRY_INFORMATION_INSERTED_DATE,
				inserted_date);
		initialValues.put(
				Country_InformationScheme.COUNTRY_INFORMATION_UPDATE_DATE,
				updated_date);

		return db.insert(Country_InformationScheme.TABLE_COUNTRY_INFORMATION_NAME, null,
				initialValues);
	}

	// Inserts all entries in one transaction; a failure rolls the transaction back and is thrown to the caller
	public void insertBulkCountry(ArrayList<Country_InformationBean> countryInfoArray){
		// Declared before try so the finally block can close it.
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String sql = "INSERT into Country_information ("
					+ Country_InformationScheme.ID_COUNTRY_INFORMATION + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_CODE + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_NAME + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_DISCRIPTION + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_PARENT_ID + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_APPLICATION_ID + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_INSERTED_DATE + " ,"
					+ Country_InformationScheme.COUNTRY_INFORMATION_UPDATE_DATE
					+") values (?, ?, ?, ?, ?, ?, ?, ?);";
			// Compiled once and rebound per entry; a duplicate _id makes execute throw a
			// constraint exception, which abandons the whole batch.
			stmt = db.compileStatement(sql);
			Country_InformationBean countryInfoBean;
			
			
			for(int count = 0; count < countryInfoArray.size(); count++){
				
				countryInfoBean = countryInfoArray.get(count);
				stmt.bindLong(1, countryInfoBean.get_id());
				stmt.bindString(2, countryInfoBean.getCode());
				stmt.bindString(3, countryInfoBean.getName());
				// bindString rejects null with IllegalArgumentException, so an entry with a null
				// description or other string field aborts the batch.
				stmt.bindString(4, countryInfoBean.getDiscription());
				stmt.bindString(5, countryInfoBean.getParent_id());
				stmt.bindString(6, countryInfoBean.getApplication_id());
				stmt.bindString(7, countryInfoBean.getInserted_date());
				stmt.bindString(8, countryInfoBean.getUpdated_date());
				stmt.execute();
				
			}
			// Only reached when every entry executed; an empty list commits nothing.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally{
			if (stmt != null) {
				stmt.close();
			}
			try {
				// Exceptions from ending the transaction are swallowed so they do not replace the
				// one rethrown from the try block.
				db.endTransaction();
			} catch (Exception e2) {
			}
		}
	}
}
