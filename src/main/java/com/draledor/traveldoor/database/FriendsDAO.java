/*
 * Writes one row into the Friends table through an SQLiteDatabase handed in by the caller, who
 * keeps the job of opening and closing it.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_ACCOUNT_ID;
import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_APPLICATION_ID;
import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_FRIEND_LIST;
import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_INSERTED_DATE;
import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_LANGUAGE_ID;
import static com.draledor.traveldoor.database.FriendsScheme.FRIENDS_UPDATE_DATE;
import static com.draledor.traveldoor.database.FriendsScheme.ID_FRIENDS;
import static com.draledor.traveldoor.database.FriendsScheme.TABLE_FRIENDS_NAME;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class FriendsDAO {
	
	private final SQLiteDatabase db;
	
	public FriendsDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Puts each argument under its Friends column and inserts the row. Returns the new row id, or
	 * -1 if SQLite rejects the row, such as when _id repeats an existing primary key. language_id
	 * arrives as a string but its column is integer, so SQLite stores numeric text like "3" as the
	 * number 3.
	 */
	public long insertFriends(int _id, String account_id
			,String friend_list,String application_id, String inserted_date
			,String updated_date,String language_id){
		
		ContentValues values = new ContentValues();
		
		values.put(ID_FRIENDS,_id);
		values.put(FRIENDS_ACCOUNT_ID , account_id);		
		values.put(FRIENDS_FRIEND_LIST , friend_list);		
		values.put(FRIENDS_APPLICATION_ID , application_id);
		values.put(FRIENDS_INSERTED_DATE, inserted_date);
		values.put(FRIENDS_UPDATE_DATE, updated_date);
		values.put(FRIENDS_LANGUAGE_ID, language_id);
		
		// A null nullColumnHack is fine here, since values always holds all seven columns.
		return db.insert(TABLE_FRIENDS_NAME, null , values);
				
	}//insertFriends
}
