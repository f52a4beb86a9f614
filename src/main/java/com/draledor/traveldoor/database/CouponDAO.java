/*
 * Reads and writes rows of the Coupon table through an SQLiteDatabase passed in by the caller,
 * using the table and column names from CouponScheme. Most query methods build SQL text with ids
 * and dates written straight into it. Each returns an open Cursor that the caller must close.
 * Writes go through delete, replace or update with ContentValues, or through one compiled
 * statement inside a transaction for bulk loads. The join with LCO_store feeds CouponScheme's
 * migration, which copies type, label and flag into existing coupons.
 */
package com.draledor.traveldoor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

public class CouponDAO {

	/**
	 * Owned by the caller; nothing in this class opens or closes it.
	 */
	private final SQLiteDatabase db;

	public CouponDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns true when at least one coupon of the store was removed, and false when the store had
	 * none.
	 */
	public boolean deleteLCO_StoreCoupon(int store_id) {
		return db.delete(CouponScheme.TABLE_COUPON_NAME,
				CouponScheme.COUPON_STORE_ID + "=" + store_id, null) > 0;
	}

	public Cursor getCouponById(int coupon_id, int application_id) {
		// application_id is a text column, so SQLite applies text affinity to the integer literal
		// before comparing; 5 therefore matches a stored '5'.
		String raw_query = "SELECT * from " + CouponScheme.TABLE_COUPON_NAME
				+ " where " + CouponScheme.ID_COUPON + " =" + coupon_id
				+ " and " + CouponScheme.COUPON_APPLICATION_ID + " = "
				+ application_id;
		return db.rawQuery(raw_query, null);
	}

	public Cursor getCouponCountByApplicationId(int application_id) {

		// COUNT(*) always yields exactly one row; read column 0, which is 0 when the application
		// has no coupons.
		String raw_query = "SELECT COUNT(*) from "
				+ CouponScheme.TABLE_COUPON_NAME + " where "
				+ CouponScheme.COUPON_APPLICATION_ID + " = " + application_id;
		return db.rawQuery(raw_query, null);
	}

	public Cursor getCouponWithStoreId(int store_id, int application_id) {

		// Newest ids come first.
		String raw_q = "SELECT * from " + CouponScheme.TABLE_COUPON_NAME
				+ " where " + CouponScheme.COUPON_STORE_ID + " ="
				+ store_id
				+ " and " + CouponScheme.COUPON_APPLICATION_ID + " = "
				+ application_id + " ORDER BY " + CouponScheme.ID_COUPON
				+ " DESC";
		return db.rawQuery(raw_q, null);

	}

	public Cursor getMaxCouponPoint(int application_id) {
		// Returns one row whose single column is null when no coupon matches, so check isNull(0)
		// before reading it as a number.
		String rawQuery = "SELECT max(" + CouponScheme.COUPON_POINT + ") from "
				+ CouponScheme.TABLE_COUPON_NAME + " where "
				+ CouponScheme.COUPON_APPLICATION_ID + " = " + application_id;
		return db.rawQuery(rawQuery, null);
	}

	public Cursor getToShowCouponByApplicationId(int application_id,
			String currentDate) {
		// SQLite fills the bare columns of each group from the row that holds the MIN, so every
		// store yields its earliest-starting coupon that has not expired. expire_date is compared
		// as text, so the order is chronological only when both sides use the same zero-padded
		// layout.
		String raw_query = "SELECT *, "
				+ "MIN("
				+ CouponScheme.COUPON_START_DATE
				+ ") FROM "
				+ CouponScheme.TABLE_COUPON_NAME
				+ " WHERE "
				+ CouponScheme.COUPON_APPLICATION_ID
				+ " = "
				+ application_id
				+ " AND "
				+

				CouponScheme.COUPON_EXPIRE_DATE + " >= ?"
				+

				" GROUP BY " + CouponScheme.COUPON_STORE_ID;
		// the date is bound as an argument instead of being inlined in the SQL
		return db.rawQuery(raw_query,
				new String[] { String.valueOf(currentDate) });
	}

	public Cursor getToShowCouponByStoreId(int store_id) {

		// Without GROUP BY, the MIN turns this into one aggregate over all matches, so the cursor
		// holds exactly one row. That row is the store's earliest-starting unexpired coupon, or a
		// row of nulls when none matches.
		String raw_query = "SELECT *, "
				+ "MIN("
				+ CouponScheme.COUPON_START_DATE
				+ ") FROM "
				+ CouponScheme.TABLE_COUPON_NAME
				+ " WHERE "
				+ CouponScheme.COUPON_STORE_ID
				+ " = "
				+ store_id
				+ " AND "
				+

				CouponScheme.COUPON_EXPIRE_DATE + " >= '"
				+ TravelDoorUtils.getCurrentDate() + "'";

		return db.rawQuery(raw_query, null);
	}

	public Cursor getValidCouponsWithStoreId(int store_id) {
		// Uses the same expiry filter as above, with the date written in as a quoted literal;
		// unlike the MIN queries, this returns every match.
		String raw_query = "SELECT * from " + CouponScheme.TABLE_COUPON_NAME
				+ " WHERE " + CouponScheme.COUPON_STORE_ID + " =" + store_id
				+

				" AND " + CouponScheme.COUPON_EXPIRE_DATE + " >= '"
				+ TravelDoorUtils.getCurrentDate() + "'";

		// Sorts by ascending start date, so the coupons that began earliest come first.
		raw_query += " ORDER BY " + CouponScheme.COUPON_START_DATE + " ASC";
		return db.rawQuery(raw_query, null);
	}

	/**
	 * Inserts all rows in one transaction. Any exception (a duplicate _id, a null string passed to
	 * bindString, or a null list) skips the commit, so the whole batch rolls back and nothing is
	 * kept; the exception then goes to the caller. An empty list commits no rows.
	 */
	public void insertBulkCoupon(ArrayList<CouponBean> coupon_list) {
		// Declared outside the try so that finally can close it even when compileStatement or a
		// later bind fails.
		SQLiteStatement insertCouponStmt = null;
		try {
			db.beginTransaction();
			// Compiled once and reused for every row; each row rebinds all fifteen slots, so no
			// value carries over from the previous row.
			insertCouponStmt = db
					.compileStatement("INSERT into "
							+ CouponScheme.TABLE_COUPON_NAME
							+ " ("

							+ CouponScheme.ID_COUPON + " ,"
							+ CouponScheme.COUPON_STORE_ID + " ,"
							+ CouponScheme.COUPON_PIN_CODE + " ,"
							+ CouponScheme.COUPON_EXPIRE_DATE + " ,"
							+ CouponScheme.COUPON_APPLICATION_ID + " ,"
							+ CouponScheme.COUPON_INSERTED_DATE + " ,"
							+ CouponScheme.COUPON_LAST_UPDATE_DATE + " ,"
							+ CouponScheme.COUPON_COUPON_IMAGE + " ,"
							+ CouponScheme.COUPON_COUPON_INFO + " ,"
							+ CouponScheme.COUPON_POINT + " ,"
							+ CouponScheme.COUPON_INFO_TO_SHOW + " ,"
							+ CouponScheme.COUPON_START_DATE + " ,"
							+ CouponScheme.COUPON_TYPE + " ,"
							+ CouponScheme.COUPON_LABEL + " ,"
							+ CouponScheme.COUPON_FLG

							+ ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

			for (int i = 0; i < coupon_list.size(); i++) {
				CouponBean lco_store = coupon_list.get(i);

				// Only the image value passes through cutString before binding; the other fields
				// are bound as the bean returns them.
				String coupon_image = new TravelDoorUtils().cutString(lco_store
						.getCoupon_image());

				// Slot numbers follow the column order in the statement above: 1 is _id, 10 the
				// point and 15 the flag.
				insertCouponStmt.bindLong(1, lco_store.get_id());
				insertCouponStmt.bindString(2, lco_store.getStore_id());
				insertCouponStmt.bindString(3, lco_store.getPin_code());
				insertCouponStmt.bindString(4, lco_store.getExpire_date());
				insertCouponStmt.bindString(5, lco_store.getApplication_id());
				insertCouponStmt.bindString(6, lco_store.getInserted_date());
				insertCouponStmt
						.bindString(7, lco_store.getLast_updated_date());
				insertCouponStmt.bindString(8, coupon_image);
				insertCouponStmt.bindString(9, lco_store.getCoupon_info());
				insertCouponStmt.bindLong(10, lco_store.getPoint());
				insertCouponStmt.bindString(11,
						lco_store.getCoupon_info_to_show());
				insertCouponStmt.bindString(12,
						lco_store.getCoupon_start_date());
				insertCouponStmt.bindString(13, lco_store.getCoupon_type());
				insertCouponStmt.bindString(14, lco_store.getCoupon_label());
				insertCouponStmt.bindLong(15, lco_store.getCoupon_flg());

				insertCouponStmt.execute();
			}
			// Reached only after every row has executed; without this call, endTransaction rolls
			// the batch back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Rethrown unchanged; finally still closes the statement and ends the transaction.
			throw e;

		} finally {
			if (insertCouponStmt != null) {
				insertCouponStmt.close();
			}
			try {
				// Runs after the statement is closed; an error here is swallowed, so the caller
				// sees only the original exception, if there is one.
				db.endTransaction();
			} catch (Exception localException) {

			}
		}

	}

	public long insertCoupon(int _id, String store_id, String pin_code,
			String expire_date, String application_id, String inserted_date,
			String last_updated_date, String coupon_image, String coupon_info,
			int point, String coupon_info_to_show, String coupon_start_date,
			String coupon_type, String coupon_label, int coupon_flg) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(CouponScheme.ID_COUPON, _id);
		initialValues.put(CouponScheme.COUPON_STORE_ID, store_id);
		initialValues.put(CouponScheme.COUPON_PIN_CODE, pin_code);
		initialValues.put(CouponScheme.COUPON_EXPIRE_DATE, expire_date);
		initialValues.put(CouponScheme.COUPON_APPLICATION_ID, application_id);
		initialValues.put(CouponScheme.COUPON_INSERTED_DATE, inserted_date);
		initialValues.put(CouponScheme.COUPON_LAST_UPDATE_DATE,
				last_updated_date);

		initialValues.put(CouponScheme.COUPON_COUPON_IMAGE, coupon_image);
		initialValues.put(CouponScheme.COUPON_COUPON_INFO, coupon_info);

		initialValues.put(CouponScheme.COUPON_POINT, point);
		initialValues.put(CouponScheme.COUPON_INFO_TO_SHOW,
				coupon_info_to_show);
		initialValues.put(CouponScheme.COUPON_START_DATE, coupon_start_date);

		initialValues.put(CouponScheme.COUPON_TYPE, coupon_type);
		initialValues.put(CouponScheme.COUPON_LABEL, coupon_label);
		initialValues.put(CouponScheme.COUPON_FLG, coupon_flg);

		// replace deletes any row with the same _id and inserts this one, acting as
		// insert-or-overwrite. The result is the new rowid, which equals _id because _id is the
		// integer primary key, or -1 on failure.
		long row = db.replace(CouponScheme.TABLE_COUPON_NAME, null,
				initialValues);
		return row;
	}

	public boolean insertReplaceCoupon(int _id, String store_id,
			String pin_code, String expire_date, String application_id,
			String inserted_date, String last_updated_date,
			String coupon_image, String coupon_info, int point,
			String coupon_info_to_show, String coupon_start_date,
			String coupon_type, String coupon_label, int coupon_flg) {

		ContentValues initialValues = new ContentValues();

		initialValues.put(CouponScheme.ID_COUPON, _id);
		initialValues.put(CouponScheme.COUPON_STORE_ID, store_id);
		initialValues.put(CouponScheme.COUPON_PIN_CODE, pin_code);
		initialValues.put(CouponScheme.COUPON_EXPIRE_DATE, expire_date);
		initialValues.put(CouponScheme.COUPON_APPLICATION_ID, application_id);
		initialValues.put(CouponScheme.COUPON_INSERTED_DATE, inserted_date);
		initialValues.put(CouponScheme.COUPON_LAST_UPDATE_DATE,
				last_updated_date);

		initialValues.put(CouponScheme.COUPON_COUPON_IMAGE, coupon_image);
		initialValues.put(CouponScheme.COUPON_COUPON_INFO, coupon_info);

		initialValues.put(CouponScheme.COUPON_POINT, point);

		initialValues.put(CouponScheme.COUPON_INFO_TO_SHOW,
				coupon_info_to_show);
		initialValues.put(CouponScheme.COUPON_START_DATE, coupon_start_date);

		initialValues.put(CouponScheme.COUPON_TYPE, coupon_type);
		initialValues.put(CouponScheme.COUPON_LABEL, coupon_label);
		initialValues.put(CouponScheme.COUPON_FLG, coupon_flg);

		long row = db.replace(CouponScheme.TABLE_COUPON_NAME, null,
				initialValues);
		// Reports true only for a positive rowid; since the rowid equals _id, a coupon stored with
		// _id 0 or below still returns false.
		return row > 0;
	}
	public Cursor joinCouponLCOStore() {

		// Column order matters: index 0 is the coupon id and indexes 1 to 3 are LCO_store's type,
		// label and flag, which insertExistingCouponData reads by position. Only coupons whose
		// store_id matches an LCO_store _id appear.
		String raw_query = "SELECT COUP." + CouponScheme.ID_COUPON + ", LCOS."
				+ "coupon_type" + ", LCOS."
				+ "coupon_label" + ", LCOS."
				+ "coupon_flg" + " FROM "
				+ "LCO_store" + " AS LCOS JOIN "
				+ CouponScheme.TABLE_COUPON_NAME + " AS COUP ON LCOS."
				+ "_id" + " = COUP."
				+ CouponScheme.COUPON_STORE_ID + " ";

		return db.rawQuery(raw_query, null);
	}

	public int updateCoupon(int _id, String store_id, String pin_code,
			String expire_date, String application_id, String inserted_date,
			String last_updated_date, String coupon_image, String coupon_info,
			int point, String coupon_info_to_show, String coupon_start_date,
			String coupon_type, String coupon_label, int coupon_flg) {
		// _id is not among the values and only selects the row. Returns the number of updated
		// rows, which is 0 when no coupon has this id.
		ContentValues args = new ContentValues();

		args.put(CouponScheme.COUPON_STORE_ID, store_id);
		args.put(CouponScheme.COUPON_PIN_CODE, pin_code);
		args.put(CouponScheme.COUPON_EXPIRE_DATE, expire_date);
		args.put(CouponScheme.COUPON_APPLICATION_ID, application_id);
		args.put(CouponScheme.COUPON_INSERTED_DATE, inserted_date);
		args.put(CouponScheme.COUPON_LAST_UPDATE_DATE, last_updated_date);

		args.put(CouponScheme.COUPON_COUPON_IMAGE, coupon_image);
		args.put(CouponScheme.COUPON_COUPON_INFO, coupon_info);

		args.put(CouponScheme.COUPON_POINT, point);
		args.put(CouponScheme.COUPON_INFO_TO_SHOW, coupon_info_to_show);
		args.put(CouponScheme.COUPON_START_DATE, coupon_start_date);

		args.put(CouponScheme.COUPON_TYPE, coupon_type);
		args.put(CouponScheme.COUPON_LABEL, coupon_label);
		args.put(CouponScheme.COUPON_FLG, coupon_flg);

		return db.update(CouponScheme.TABLE_COUPON_NAME, args,
				CouponScheme.ID_COUPON + " = " + _id, null);
	}

	public int updateCouponDataFromLCO(int _id, String coupon_type,
			String coupon_label, int coupon_flg) {
		// Writes only the three columns that onAddJcbCouponColumn adds; every other column keeps
		// its value.
		ContentValues args = new ContentValues();

		args.put(CouponScheme.COUPON_TYPE, coupon_type);
		args.put(CouponScheme.COUPON_LABEL, coupon_label);
		args.put(CouponScheme.COUPON_FLG, coupon_flg);

		return db.update(CouponScheme.TABLE_COUPON_NAME, args,
				CouponScheme.ID_COUPON + " = " + _id, null);

	}
}
