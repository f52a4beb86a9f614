/*
 * Runs reads and writes on the Comments table through one SQLiteDatabase handed in at
 * construction. Queries return raw Cursors; changes return row counts, row ids or booleans. Rows
 * are looked up by the local _id, comment_id, store_id or lco_store_id, and many filters use
 * share_flag 0 or 1 to split unshared rows from shared ones. Column names come from
 * CommentsScheme, so a change there flows into these queries; callers own each returned Cursor and
 * must close it.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

public class CommentsDAO {

	/**
	 * Not opened or closed here; its lifetime belongs to whoever passed it to the constructor.
	 */
	private final SQLiteDatabase db;

	public CommentsDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Matches on comment_id rather than the local _id, so every row sharing that comment_id is
	 * removed; returns true when at least one row went.
	 */
	public boolean deleteCommentById(int commentId) {
		return db.delete(CommentsScheme.TABLE_COMMENTS_NAME, CommentsScheme.COMMENTS_COMMENT_ID + "=" + commentId,
				null) > 0;
	}

	public boolean deleteExtraCommentById(int commentId) {
		// Both values are bound as strings. Because rank_temp has REAL affinity in the schema,
		// SQLite compares the bound "4" as the number 4, so rows with rank_temp 4.0 match.
		return db.delete(CommentsScheme.TABLE_COMMENTS_NAME, CommentsScheme.COMMENTS_COMMENT_ID + "=? AND " + CommentsScheme.COMMENTS_RANK_TEMP + "=?", new String[] { commentId+"", "4" }) > 0;
	}

	/**
	 * Removes only rows with share_flag 0 for that lco_store_id; deleteLCO_storeCommentAll below
	 * removes them regardless of the flag.
	 */
	public boolean deleteLCO_storeComment(int lco_store_id) {
		return db.delete(CommentsScheme.TABLE_COMMENTS_NAME, CommentsScheme.COMMENTS_LCO_STORE_ID + "=" + lco_store_id + " and " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 0",
				null) > 0;
	}

	public boolean deleteLCO_storeCommentAll(int lco_store_id) {
		return db.delete(CommentsScheme.TABLE_COMMENTS_NAME, CommentsScheme.COMMENTS_LCO_STORE_ID + "=" + lco_store_id, null) > 0;
	}

	public boolean deleteSNS_storeComment(int store_id) {
		return db.delete(CommentsScheme.TABLE_COMMENTS_NAME, CommentsScheme.COMMENTS_STORE_ID + "=" + store_id, null) > 0;
	}


	/**
	 * Matches comment_id, so several local rows can come back for one comment id.
	 */
	public Cursor getAllCommentByCommentId(int comment_id) {
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_COMMENT_ID + " = " + comment_id, null);
	}

	/**
	 * Matches the local autoincrement _id, so at most one row returns.
	 */
	public Cursor getAllCommentById(int _id) {
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.ID_COMMENTS + " = " + _id, null);
	}

	public Cursor getAllComments() {
		return db.rawQuery("SELECT * from " + CommentsScheme.TABLE_COMMENTS_NAME, null);
	}
	
	/**
	 * Returns one row with one column. AVG yields NULL when no row matches, and otherwise may give
	 * a fraction: ranks 3 and 4 give 3.5.
	 */
	public Cursor getAverageRankLCO(int store_id){
		return db.rawQuery("SELECT AVG("+ CommentsScheme.COMMENTS_RANK_TEMP +") from " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " = " + store_id, null);
	}
	/**
	 * Same average, keyed on store_id instead of lco_store_id.
	 */
	public Cursor getAverageRankSNS(int store_id){
		return db.rawQuery("SELECT AVG("+ CommentsScheme.COMMENTS_RANK_TEMP +") from " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_STORE_ID + " = " + store_id, null);
	}
	
	/**
	 * Only share_flag 0 rows of that lco_store_id; shared rows are left out.
	 */
	public Cursor getCommentByLCO_Store_Id(int lco_store_id){
		
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " = " + lco_store_id + " and " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 0", null);
	}
	public Cursor getCommentByLCO_Store_IdShare(int lco_store_id, int share_flag){
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " = " + lco_store_id + " and " + CommentsScheme.COMMENTS_ACCOUNT_ID + " = " + share_flag, null);
	}
	public Cursor getCommentByStore_Id(int store_id){
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_STORE_ID + " = " + store_id + " and " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 0", null);
	}
	public Cursor getCommentByStore_IdShare(int store_id, int share_flag){
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_STORE_ID + " = " + store_id + " and " + CommentsScheme.COMMENTS_ACCOUNT_ID + " = " + share_flag, null);
	}

	/**
	 * Column order is fixed by the select list, so callers reading by index depend on it: comment,
	 * user_name, rank_temp, user_avatar, image_name, share_flag, recommended_temp, updated_date,
	 * comment_id.
	 */
	public Cursor getCommentLCO_Store(int store_id){
		return db.rawQuery("select " + CommentsScheme.COMMENTS_COMMENT+", "+ CommentsScheme.COMMENTS_USER_NAME+", "+ CommentsScheme.COMMENTS_RANK_TEMP+", "+ CommentsScheme.COMMENTS_USER_AVATAR
				+", "+ CommentsScheme.COMMENTS_IMAGE_NAME+", "+ CommentsScheme.COMMENTS_SHARE_FLAG+", "+ CommentsScheme.COMMENTS_RECOMMENDED_TEMP
				+", "+ CommentsScheme.COMMENTS_UPDATED_DATE+", "+CommentsScheme.COMMENTS_COMMENT_ID
				+" from " + CommentsScheme.TABLE_COMMENTS_NAME + 
				" where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " ="+store_id, null);
	}
	
	/**
	 * Keyed on store_id. Returns the first seven columns of getCommentLCO_Store in the same order,
	 * without updated_date and comment_id.
	 */
	public Cursor getCommentSNS_Store(int store_id){
		return db.rawQuery("select " + CommentsScheme.COMMENTS_COMMENT+", "+ CommentsScheme.COMMENTS_USER_NAME+", "+ CommentsScheme.COMMENTS_RANK_TEMP+", "+ CommentsScheme.COMMENTS_USER_AVATAR
				+", "+ CommentsScheme.COMMENTS_IMAGE_NAME+", "+ CommentsScheme.COMMENTS_SHARE_FLAG+", "+ CommentsScheme.COMMENTS_RECOMMENDED_TEMP
				+" from " + CommentsScheme.TABLE_COMMENTS_NAME + 
				" where " + CommentsScheme.COMMENTS_STORE_ID + " ="+store_id, null);
	}

	public Cursor getCommentsByCommentId(int comment_id) {
		return db.rawQuery("SELECT * from " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " where " + CommentsScheme.COMMENTS_COMMENT_ID +" ="+comment_id , null);
	}

	/**
	 * One row holding the count of shared rows (share_flag 1) for that lco_store_id; the count is
	 * zero when none match.
	 */
	public Cursor getCountCommentLCO_Store(int store_id){
		return db.rawQuery("select count(*) from " + CommentsScheme.TABLE_COMMENTS_NAME + 
				" where " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 1 and " + CommentsScheme.COMMENTS_LCO_STORE_ID + " ="+store_id , null);
	}
	/**
	 * Same count, keyed on store_id instead of lco_store_id.
	 */
	public Cursor getCountCommentSNS_Store(int store_id){
		return db.rawQuery("select count(*) from " + CommentsScheme.TABLE_COMMENTS_NAME + 
				" where " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 1 and " + CommentsScheme.COMMENTS_STORE_ID + " ="+store_id , null);
	}
	
	// Share flag 0 or 1 limits the result to comments on LCO stores
	public Cursor getCommentNotShareByShare_Flag(int share_flag){
		if(share_flag == 0 || share_flag == 1){
			return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
					+ " where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " != 0 and " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 0", null);
		}else {
			// Any other value, for example 2, returns every unshared row, including those with
			// lco_store_id 0.
			return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
					+ " where " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 0", null);
		}
		
	}

	
	/**
	 * Selects every column but _id, in schema order.
	 */
	public Cursor getCommentandIDwithLCO_Store(int store_id){
		return db.rawQuery("select " + CommentsScheme.COMMENTS_COMMENT_ID +", "+ CommentsScheme.COMMENTS_COMMENT+", "
				+ CommentsScheme.COMMENTS_STORE_ID+", "+ CommentsScheme.COMMENTS_LCO_STORE_ID +", "+ CommentsScheme.COMMENTS_ACCOUNT_ID
				+", "+ CommentsScheme.COMMENTS_APPLICATION_ID+", "+ CommentsScheme.COMMENTS_INSERTED_DATE
				+", "+ CommentsScheme.COMMENTS_UPDATED_DATE+", "+ CommentsScheme.COMMENTS_SHARE_FLAG
				+", "+ CommentsScheme.COMMENTS_IMAGE_NAME+", "+ CommentsScheme.COMMENTS_RANK_TEMP
				+", "+ CommentsScheme.COMMENTS_RECOMMENDED_TEMP+", "+ CommentsScheme.COMMENTS_USER_NAME
				+", "+ CommentsScheme.COMMENTS_USER_AVATAR+" from " + CommentsScheme.TABLE_COMMENTS_NAME +
				" where " + CommentsScheme.COMMENTS_LCO_STORE_ID + " ="+store_id, null);
	}

	/**
	 * _id is left out so the autoincrement key assigns it. The returned value is that new row id,
	 * or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertComments(int comment_id, String comment,
			int store_id, int lco_store_id, String account_id,
			String application_id, String inserted_date,
			String updated_date, int share_flag, String image_name, int rank_temp,
			int recommended_temp, String user_name, String user_avatar) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(CommentsScheme.COMMENTS_COMMENT_ID, comment_id);
		initialValues.put(CommentsScheme.COMMENTS_COMMENT, comment);
		initialValues.put(CommentsScheme.COMMENTS_STORE_ID, store_id);
		initialValues.put(CommentsScheme.COMMENTS_LCO_STORE_ID, lco_store_id);
		initialValues.put(CommentsScheme.COMMENTS_ACCOUNT_ID, account_id);
		initialValues.put(CommentsScheme.COMMENTS_APPLICATION_ID, application_id);
		initialValues.put(CommentsScheme.COMMENTS_INSERTED_DATE, inserted_date);
		initialValues.put(CommentsScheme.COMMENTS_UPDATED_DATE, updated_date);
		initialValues.put(CommentsScheme.COMMENTS_SHARE_FLAG, share_flag);
		initialValues.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		initialValues.put(CommentsScheme.COMMENTS_RANK_TEMP, rank_temp);
		initialValues.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommended_temp);
		initialValues.put(CommentsScheme.COMMENTS_USER_NAME, user_name);
		initialValues.put(CommentsScheme.COMMENTS_USER_AVATAR, user_avatar);
		
		return db.insert(CommentsScheme.TABLE_COMMENTS_NAME, null, initialValues);
	}
	
	/**
	 * Same values as insertComments but written with SQLiteDatabase.replace; true when it returned
	 * a row id above 0, false on its -1 failure result.
	 */
	public boolean insertReplaceComments(int comment_id, String comment,
			int store_id, int lco_store_id, String account_id,
			String application_id, String inserted_date,
			String updated_date, int share_flag, String image_name, int rank_temp,
			int recommended_temp, String user_name, String user_avatar) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(CommentsScheme.COMMENTS_COMMENT_ID, comment_id);
		initialValues.put(CommentsScheme.COMMENTS_COMMENT, comment);
		initialValues.put(CommentsScheme.COMMENTS_STORE_ID, store_id);
		initialValues.put(CommentsScheme.COMMENTS_LCO_STORE_ID, lco_store_id);
		initialValues.put(CommentsScheme.COMMENTS_ACCOUNT_ID, account_id);
		initialValues.put(CommentsScheme.COMMENTS_APPLICATION_ID, application_id);
		initialValues.put(CommentsScheme.COMMENTS_INSERTED_DATE, inserted_date);
		initialValues.put(CommentsScheme.COMMENTS_UPDATED_DATE, updated_date);
		initialValues.put(CommentsScheme.COMMENTS_SHARE_FLAG, share_flag);
		initialValues.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		initialValues.put(CommentsScheme.COMMENTS_RANK_TEMP, rank_temp);
		initialValues.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommended_temp);
		initialValues.put(CommentsScheme.COMMENTS_USER_NAME, user_name);
		initialValues.put(CommentsScheme.COMMENTS_USER_AVATAR, user_avatar);
		
		return db.replace(CommentsScheme.TABLE_COMMENTS_NAME, null, initialValues) > 0;
	}
	
	/**
	 * Changes every row with that comment_id and returns how many rows changed. Unlike
	 * updateComments, it leaves updated_date untouched.
	 */
	public int updateListComments(int comment_id, String comment, String image_name, int rank_temp, 
			int recommended_temp, String user_name, String user_avatar) {

		ContentValues args = new ContentValues();
		args.put(CommentsScheme.COMMENTS_COMMENT, comment);
		args.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		args.put(CommentsScheme.COMMENTS_RANK_TEMP, rank_temp);
		args.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommended_temp);
		args.put(CommentsScheme.COMMENTS_USER_NAME, user_name);
		args.put(CommentsScheme.COMMENTS_USER_AVATAR, user_avatar);
		return db.update(CommentsScheme.TABLE_COMMENTS_NAME, args, CommentsScheme.COMMENTS_COMMENT_ID + " = " + comment_id,
				null);
	}

	/**
	 * rank_temp arrives as a float and is stored in the REAL column, so fractional ranks such as
	 * 3.5 survive; returns the number of rows changed.
	 */
	public int updateComments(int comment_id, String comment, String image_name, float rank_temp, 
			int recommended_temp, String updated_date) {

		ContentValues args = new ContentValues();
		args.put(CommentsScheme.COMMENTS_COMMENT, comment);
		args.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		args.put(CommentsScheme.COMMENTS_RANK_TEMP, rank_temp);
		args.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommended_temp);
		args.put(CommentsScheme.COMMENTS_UPDATED_DATE, updated_date);
		
		return db.update(CommentsScheme.TABLE_COMMENTS_NAME, args, CommentsScheme.COMMENTS_COMMENT_ID + " = " + comment_id,
				null);
	}
	
	/**
	 * Keyed on the local _id, so at most one row changes. That row may receive a new comment_id,
	 * which later comment_id lookups then follow.
	 */
	public int updateComments2(int comment_id, String image_name, int share_flag, int _id) {

		ContentValues args = new ContentValues();
		args.put(CommentsScheme.COMMENTS_COMMENT_ID, comment_id);
		args.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		args.put(CommentsScheme.COMMENTS_SHARE_FLAG, share_flag);
		return db.update(CommentsScheme.TABLE_COMMENTS_NAME, args, CommentsScheme.ID_COMMENTS + " = " + _id,
				null);
	}
	
	/**
	 * The id argument is matched against the _id column.
	 */
	public int updateLCOComments3(String comment, String image_name, int ranktemp, int recommendedtemp, int id) {

		ContentValues args = new ContentValues();
		args.put(CommentsScheme.COMMENTS_COMMENT, comment);
		args.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		args.put(CommentsScheme.COMMENTS_RANK_TEMP, ranktemp);
		args.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommendedtemp);
		return db.update(CommentsScheme.TABLE_COMMENTS_NAME, args, CommentsScheme.ID_COMMENTS + " = " + id,
				null);
	}
	
	/**
	 * Keyed on store_id, so every comment of that store receives the same text, image and ranks.
	 */
	public int updateSNSComments3(String comment, String image_name, int ranktemp, int recommendedtemp, int store_id) {

		ContentValues args = new ContentValues();
		args.put(CommentsScheme.COMMENTS_COMMENT, comment);
		args.put(CommentsScheme.COMMENTS_IMAGE_NAME, image_name);
		args.put(CommentsScheme.COMMENTS_RANK_TEMP, ranktemp);
		args.put(CommentsScheme.COMMENTS_RECOMMENDED_TEMP, recommendedtemp);
		return db.update(CommentsScheme.TABLE_COMMENTS_NAME, args, CommentsScheme.COMMENTS_STORE_ID + " = " + store_id,
				null);
	}
	
	/**
	 * The tab before WHERE is plain whitespace; the single result row exposes the count under the
	 * alias CountComment.
	 */
	public Cursor getCountCommentsByStoreID(int store_id){
		return db.rawQuery("SELECT COUNT("+CommentsScheme.COMMENTS_STORE_ID+") AS CountComment FROM "+CommentsScheme.TABLE_COMMENTS_NAME
				+ "\tWHERE "+CommentsScheme.COMMENTS_STORE_ID+"="+ store_id, null);
	}
	
	/**
	 * One row per distinct store_id, including 0 or NULL if any rows hold them.
	 */
	public Cursor getSNS_store(){
		return db.rawQuery("SELECT distinct "+CommentsScheme.COMMENTS_STORE_ID+" from " + CommentsScheme.TABLE_COMMENTS_NAME, null);
	}
	
	public Cursor getLCO_store(){
		return db.rawQuery("SELECT distinct "+CommentsScheme.COMMENTS_LCO_STORE_ID+" from " + CommentsScheme.TABLE_COMMENTS_NAME, null);
	}
	
	/**
	 * Returns only image_name for every row of that lco_store_id, whatever its share_flag.
	 */
	public Cursor getImageCommentDelete(int lco_store_id){
		return db.rawQuery("SELECT "+CommentsScheme.COMMENTS_IMAGE_NAME+" FROM "+CommentsScheme.TABLE_COMMENTS_NAME+"\tWHERE "+CommentsScheme.COMMENTS_LCO_STORE_ID+" = "+lco_store_id, null);
	}
	
	public Cursor getOfflineCommentByLCO_Store_Id(int lco_store_id) {

		// The placeholder is bound to the literal text inserted_date, so the last condition drops
		// rows whose inserted_date holds exactly that text. It also drops rows where inserted_date
		// is NULL, since NULL <> ? is never true.
		return db.rawQuery("SELECT * FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " WHERE " + CommentsScheme.COMMENTS_LCO_STORE_ID + " = " + lco_store_id + " AND " + CommentsScheme.COMMENTS_SHARE_FLAG +" = 0"+ " AND "+ CommentsScheme.COMMENTS_INSERTED_DATE +" <> ?"
				, new String[] { "inserted_date" });
	}
	
	public Cursor getUniqueCommentWithStoreId(int lco_store_id) {

		// GROUP BY comment_id yields one row per comment_id. SQLite takes the other columns from
		// one row of each group, so duplicates with differing values collapse to one. Rows with an
		// empty or NULL comment are excluded.
		return db.rawQuery("SELECT "+CommentsScheme.COMMENTS_COMMENT+", "+ CommentsScheme.COMMENTS_USER_NAME+", "+ CommentsScheme.COMMENTS_RANK_TEMP+", "+ CommentsScheme.COMMENTS_USER_AVATAR
				+", "+ CommentsScheme.COMMENTS_IMAGE_NAME+", "+ CommentsScheme.COMMENTS_SHARE_FLAG+", "+ CommentsScheme.COMMENTS_RECOMMENDED_TEMP+", "+ CommentsScheme.COMMENTS_UPDATED_DATE
				+", "+ CommentsScheme.COMMENTS_COMMENT_ID+" FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " WHERE " + CommentsScheme.COMMENTS_LCO_STORE_ID + " =" + lco_store_id + " AND "+ CommentsScheme.COMMENTS_COMMENT+" <> ''" + " GROUP BY "+ CommentsScheme.COMMENTS_COMMENT_ID
				, null);
	}
	
	public Cursor getDefaultSpotAvgRankComments() {

		// One row per lco_store_id with its average rank_temp, counting shared and unshared rows
		// alike.
		return db.rawQuery("SELECT "+CommentsScheme.COMMENTS_LCO_STORE_ID+", avg("+CommentsScheme.COMMENTS_RANK_TEMP+") FROM " + CommentsScheme.TABLE_COMMENTS_NAME + " GROUP BY "+CommentsScheme.COMMENTS_LCO_STORE_ID
				, null);
	}
	
	public Cursor getSpotAvgRankComments(int lco_store_id) {

		return db.rawQuery("SELECT AVG("+CommentsScheme.COMMENTS_RANK_TEMP+") FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+ " WHERE " + CommentsScheme.COMMENTS_LCO_STORE_ID + " = " + lco_store_id
				, null);
	}
	
	public Cursor getSnsSpotAvgRankComments() {

		// Like getDefaultSpotAvgRankComments but averaging only shared rows; a store with no
		// shared row is absent rather than averaged as NULL.
		return db.rawQuery("SELECT "+CommentsScheme.COMMENTS_LCO_STORE_ID+", avg("+CommentsScheme.COMMENTS_RANK_TEMP+") FROM " + CommentsScheme.TABLE_COMMENTS_NAME
				+" WHERE " + CommentsScheme.COMMENTS_SHARE_FLAG + " = 1" + " GROUP BY "+CommentsScheme.COMMENTS_LCO_STORE_ID
				, null);
	}
	
	// Inserts all comments in one transaction; a failure rolls the transaction back and is thrown to the caller
	public void insertBulkComments(ArrayList<CommentsBean> commentsArray){
		// Declared outside try so the finally block can close it even when compileStatement or a
		// bind fails.
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			String sql = "INSERT into Comments ("
					+ CommentsScheme.COMMENTS_COMMENT_ID + " ,"
					+ CommentsScheme.COMMENTS_COMMENT + " ,"
					+ CommentsScheme.COMMENTS_STORE_ID + " ,"
					+ CommentsScheme.COMMENTS_LCO_STORE_ID + " ,"
					+ CommentsScheme.COMMENTS_ACCOUNT_ID + " ,"
					+ CommentsScheme.COMMENTS_APPLICATION_ID + " ,"
					+ CommentsScheme.COMMENTS_INSERTED_DATE + " ,"
					+ CommentsScheme.COMMENTS_UPDATED_DATE + " ,"
					+ CommentsScheme.COMMENTS_SHARE_FLAG + " ,"
					+ CommentsScheme.COMMENTS_IMAGE_NAME + " ,"
					+ CommentsScheme.COMMENTS_RANK_TEMP + " ,"
					+ CommentsScheme.COMMENTS_RECOMMENDED_TEMP + " ,"
					+ CommentsScheme.COMMENTS_USER_NAME + " ,"
					+ CommentsScheme.COMMENTS_USER_AVATAR
					+") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// Compiled once and rebound for each bean, so the SQL is parsed a single time per
			// batch.
			stmt = db.compileStatement(sql);
			CommentsBean commentsBean;
			String imagename;
			
			
			for(int count = 0; count < commentsArray.size(); count++){
				
				commentsBean = commentsArray.get(count);
				// The image name is passed through cutString before binding; the other values are
				// bound as the bean returns them.
				imagename = new TravelDoorUtils().cutString(commentsBean.getImage_name());
				stmt.bindLong(1, commentsBean.getComment_id());
				// bindString throws IllegalArgumentException on a null value. One bean with a null
				// string field therefore aborts the batch before setTransactionSuccessful, and
				// nothing is kept.
				stmt.bindString(2, commentsBean.getComment());
				stmt.bindLong(3, commentsBean.getStore_id());
				stmt.bindLong(4, commentsBean.getLco_store_id());
				stmt.bindString(5, commentsBean.getAccount_id());
				stmt.bindString(6, commentsBean.getApplication_id());
				stmt.bindString(7, commentsBean.getInserted_date());
				stmt.bindString(8, commentsBean.getUpdated_date());
				stmt.bindLong(9, commentsBean.getShare_flag());
				stmt.bindString(10, imagename);
				stmt.bindLong(11, commentsBean.getRank_temp());
				stmt.bindLong(12, commentsBean.getRecommended_temp());
				stmt.bindString(13, commentsBean.getUser_name());
				stmt.bindString(14, commentsBean.getUser_avatar());
				stmt.execute();
			}
			// Reached only after every row executed; an empty list still commits, with no rows
			// added.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Rethrown unchanged; the finally block closes the statement and ends the transaction
			// before it reaches the caller.
			throw e;
		} finally{
			if (stmt != null) {
				stmt.close();
			}
			try {
				// Any exception from ending the transaction is swallowed, so an exception already
				// thrown from the try block is the one the caller sees.
				db.endTransaction();
			} catch (Exception e2) {
			}
		}
	}

	public Cursor getRatingCountsWithComments(int lco_store_id) {
		// Returns only the comment text of rows with a non-empty, non-NULL comment for that
		// lco_store_id; the row count is the number of written comments.
		return db.rawQuery("SELECT "+ CommentsScheme.COMMENTS_COMMENT+" FROM "+CommentsScheme.TABLE_COMMENTS_NAME+
				" WHERE "+ CommentsScheme.COMMENTS_LCO_STORE_ID +" ="+lco_store_id+" AND "+ CommentsScheme.COMMENTS_COMMENT +" <> ''", null);

	}
}
