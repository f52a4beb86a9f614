/*
 * Writes and reads rows of the Feature table, keyed by feature_id and grouped by application_id.
 * Single rows go in through update, replace or insert, each packing the same eight columns into
 * ContentValues. A list goes in through one compiled INSERT reused inside a transaction. Reads
 * return Cursors that the caller closes, and deleteByFeatureId removes rows by key. The database
 * handle is the only shared state, and no call order is needed.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draledor.traveldoor.bean.FeatureBean;

import java.util.ArrayList;

public class FeatureDAO {
	
	private final SQLiteDatabase db;
	
	public FeatureDAO(SQLiteDatabase db){
		this.db = db;
	}
	
	/**
	 * Returns the number of rows changed, so 0 means no row had that feature_id and nothing was
	 * inserted. feature_id is also written back with its own value.
	 */
	public	int updateFeature(int feature_id,
			int application_id,
			String date,
			String title,
			String description,
			String image,
			String inserted_date,
			String updated_date){
				int result = 0;
				ContentValues args = new ContentValues();
				args.put("feature_id", feature_id);
				args.put("application_id", application_id);
				args.put("date", date);
				args.put("title", title);
				args.put("description", description);
				args.put("image", image);
				args.put("inserted_date", inserted_date);
				args.put("updated_date", updated_date);
				result = db.update("Feature",args, "feature_id = " + feature_id, null);
			 
				return result;
				
			}
			
			/**
			 * replace inserts the row, first deleting any existing row it collides with on a
			 * unique or primary key. It returns the new row id, or -1 when the insert fails.
			 */
			public	long insertOrReplaceFeature(int feature_id,
					int application_id,
					String date,
					String title,
					String description,
					String image,
					String inserted_date,
					String updated_date){
				long result = 0;
				ContentValues args = new ContentValues();
				args.put("feature_id", feature_id);
				args.put("application_id", application_id);
				args.put("date", date);
				args.put("title", title);
				args.put("description", description);
				args.put("image", image);
				args.put("inserted_date", inserted_date);
				args.put("updated_date", updated_date);
				result = db.replace("Feature", null, args);
			 
				return result;
				
			}
			
			/**
			 * All rows are inserted in one transaction. If any row throws, for example bindString
			 * with a null field, setTransactionSuccessful is skipped and endTransaction rolls back
			 * the whole batch, and the exception goes to the caller. An empty list commits nothing.
			 */
			public void insertBulkFeature(ArrayList<FeatureBean> list)
			{
				// Declared outside the try so the finally block can close it even when
				// compileStatement or a bind throws.
				SQLiteStatement stmt = null;
				try {
					db.beginTransaction();
					String sql = "INSERT into "+ "Feature"+" (feature_id ,application_id ,date ,title ,description ,image ,inserted_date ,updated_date) values (?, ?, ?, ?, ?, ?, ?, ?);";

					// Compiled once and rebound for every row. All eight indexes are bound each
					// time, so no value carries over from the previous row.
					stmt = db.compileStatement(sql);


					for (int i = 0; i < list.size(); i++) {
						FeatureBean bookmark = list.get(i);
						stmt.bindLong(1, bookmark.getFeature_id());
						stmt.bindLong(2, bookmark.getApplication_id());
						stmt.bindString(3, bookmark.getDate());
						stmt.bindString(4, bookmark.getTitle());
						stmt.bindString(5, bookmark.getDescription());
						stmt.bindString(6, bookmark.getImage());
						stmt.bindString(7, bookmark.getInserted_date());
						stmt.bindString(8, bookmark.getUpdated_date());
						stmt.execute();

					}

					db.setTransactionSuccessful();
				} catch (Exception e) {
					throw e;
				} finally {
					if (stmt != null) {
						stmt.close();
					}
					// An exception from endTransaction is discarded so it cannot replace the
					// exception being rethrown from the loop.
					try {
						db.endTransaction();
					} catch (Exception e) {
					}
				}
			}
			
			
			public long insertFeature(int feature_id,
					int application_id,
					String date,
					String title,
					String description,
					String image,
					String inserted_date,
					String updated_date){
				// db.insert returns -1 on an SQL error. An exception thrown before it returns is
				// printed and leaves result at 0. A caller therefore sees 0 or -1 on failure and
				// the row id otherwise.
				long result = 0;
				try {
					ContentValues args = new ContentValues();
					args.put("feature_id", feature_id);
					args.put("application_id", application_id);
					args.put("date", date);
					args.put("title", title);
					args.put("description", description);
					args.put("image", image);
					args.put("inserted_date", inserted_date);
					args.put("updated_date", updated_date);
					result = db.insert("Feature", null, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
				
			}
			
			// Lay toan bo Feature

			public Cursor getAllByApplicationId(int app_id) {
			
				// Returns every feature of one application in table order;
				// getAllByApplicationIdOrderByDateDesc gives the same rows sorted.
				String sql = "SELECT * FROM Feature WHERE application_id = "+app_id;
			
				return db.rawQuery(sql, null);

			}
			
			public Cursor getAllByFeatureId(int feature_id) {
			
				String sql = "SELECT * FROM Feature WHERE feature_id = "+feature_id;
			
				return db.rawQuery(sql, null);

			}
			
			/**
			 * Builds the same SQL as getAllByFeatureId, and an empty cursor means the feature_id
			 * is absent.
			 */
			public Cursor getExistFeatureById(int feature_id) {
			
				String sql = "SELECT * FROM Feature WHERE feature_id = "+feature_id;
			
				return db.rawQuery(sql, null);

			}
			
			public Cursor getAllByApplicationIdOrderByDateDesc(int application_id) {
				
				String sql = "SELECT * FROM Feature WHERE application_id = "+application_id+" ORDER BY date DESC";
			
				return db.rawQuery(sql, null);

			}
			
			public Cursor getAllByApplicationIdOrderByDateDescLimit(int application_id) {
				
				// LIMIT 1 after the descending sort yields at most one row, the one with the
				// greatest date as SQLite compares it. An application with no features gives an
				// empty cursor.
				String sql = "SELECT * FROM Feature where application_id = "+application_id+" ORDER BY date DESC LIMIT 1 ";
			
				return db.rawQuery(sql, null);

			}
			
			public boolean deleteByFeatureId(int id) {
				boolean result = false;
				// true when at least one row with this feature_id was removed.
				result = db.delete("Feature", "feature_id = " + id, null) > 0;
				return result;
			}
			
			// Lay toan bo Feature

			public Cursor getAll() {
			
				// Every feature across all applications, with no filter or ordering.
				String sql = "SELECT * FROM Feature";
			
				return db.rawQuery(sql, null);

			}
}
