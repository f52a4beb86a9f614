/*
 * Defines the Comments table's column names and its creation statement, and creates the table when
 * onCreate is given a database. CommentsDAO builds its queries from these constants, so renaming
 * one here changes both the schema and those queries.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CommentsScheme {

	public static final String ID_COMMENTS = "_id";
	public static final String COMMENTS_COMMENT_ID = "comment_id";
	public static final String COMMENTS_COMMENT = "comment";
	public static final String COMMENTS_STORE_ID = "store_id";
	public static final String COMMENTS_LCO_STORE_ID = "lco_store_id";
	public static final String COMMENTS_ACCOUNT_ID = "account_id";
	public static final String COMMENTS_APPLICATION_ID = "application_id";
	public static final String COMMENTS_INSERTED_DATE = "inserted_date";
	public static final String COMMENTS_UPDATED_DATE = "updated_date";
	public static final String COMMENTS_SHARE_FLAG = "share_flag";
	public static final String COMMENTS_IMAGE_NAME = "image_name";
	public static final String COMMENTS_RANK_TEMP = "rank_temp";
	public static final String COMMENTS_RECOMMENDED_TEMP = "recommended_temp";
	public static final String COMMENTS_USER_NAME = "user_name";
	public static final String COMMENTS_USER_AVATAR = "user_avatar";
	/**
	 * _id is the only key and uses AUTOINCREMENT, so SQLite never reuses an id. comment_id,
	 * store_id and lco_store_id carry no unique constraint, so several rows may share one value.
	 * rank_temp is REAL, so stored ranks keep their fractions.
	 */
	private static final String DATABASE_CREATE_COMMENTS = "create table "
			+ "Comments" + "("
			+ ID_COMMENTS + " integer primary key autoincrement ,"
			+ COMMENTS_COMMENT_ID + " integer,"
			+ COMMENTS_COMMENT + " text,"
			+ COMMENTS_STORE_ID + " integer,"
			+ COMMENTS_LCO_STORE_ID + " integer,"
			+ COMMENTS_ACCOUNT_ID + " text,"
			+ COMMENTS_APPLICATION_ID + " text,"
			+ COMMENTS_INSERTED_DATE + " text,"
			+ COMMENTS_UPDATED_DATE + " text,"
			+ COMMENTS_SHARE_FLAG + " integer, "
			+ COMMENTS_IMAGE_NAME + " text, " 
			+ COMMENTS_RANK_TEMP + " real, "
			+ COMMENTS_RECOMMENDED_TEMP + " integer, "
			+ COMMENTS_USER_NAME + " text, "
			+ COMMENTS_USER_AVATAR + " text "
			+ ");";
	/**
	 * Repeats the literal used in the create statement; both must change together.
	 */
	public static final String TABLE_COMMENTS_NAME = "Comments";

	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate Comments table");
		database.execSQL(DATABASE_CREATE_COMMENTS);
	}
}
