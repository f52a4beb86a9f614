/*
 * Writes one Account row from twelve caller-supplied values, each mapped to a column name taken
 * from AccountScheme through the static import; the DAO holds no state besides the database handle
 * it is given.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.AccountScheme.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AccountDAO {
	private final SQLiteDatabase db;

	public AccountDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, which equals the given id because _id is
	 * declared integer primary key, or -1 when the insert fails, for example on an id already
	 * present.
	 */
	public long insertAccount(int id, String name, String email,
			String account, String user_type, String birthday,
			String language, String place, String application_id,
			String friendlist, String inserted_date, String updated_date) {
		ContentValues content = new ContentValues();
		content.put(ID_ACCOUNT, id);
		content.put(ACCOUNT_NAME, name);
		content.put(ACCOUNT_EMAIL, email);
		content.put(ACCOUNT_ACCOUNT, account);
		content.put(ACCOUNT_USER_TYPE, user_type);
		content.put(ACCOUNT_BIRTHDAY, birthday);
		content.put(ACCOUNT_LANGUAGE, language);
		content.put(ACCOUNT_PLACE, place);
		content.put(ACCOUNT_APPLICATION_ID, application_id);
		content.put(ACCOUNT_FRIENDLIST, friendlist);
		content.put(ACCOUNT_INSERTED_DATE, inserted_date);
		content.put(ACCOUNT_UPDATE_DATE, updated_date);
		return db.insert(TABLE_ACCOUNT_NAME, null, content);
	}

}
