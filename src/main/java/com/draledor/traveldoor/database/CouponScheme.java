/*
 * Holds the Coupon table's name and column names, the statement that creates the table, and the
 * ALTER TABLE steps that bring an older table up to the same columns. CouponDAO builds all its SQL
 * from these names. The migration methods are called in version order during an upgrade. The type,
 * label and flag step also back-fills those new columns from LCO_store through CouponDAO.
 */
package com.draledor.traveldoor.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CouponScheme {

	public static final String TABLE_COUPON_NAME = "Coupon";

	public static final String ID_COUPON = "_id";

	public static final String COUPON_STORE_ID = "store_id";
	public static final String COUPON_PIN_CODE = "pin_code";
	public static final String COUPON_EXPIRE_DATE = "expire_date";
	public static final String COUPON_APPLICATION_ID = "application_id";
	public static final String COUPON_INSERTED_DATE = "inserted_date";
	public static final String COUPON_LAST_UPDATE_DATE = "last_updated_date";
	public static final String COUPON_COUPON_IMAGE = "coupon_image";
	public static final String COUPON_COUPON_INFO = "coupon_info";
	public static final String COUPON_POINT = "coupon_point";
	public static final String COUPON_INFO_TO_SHOW = "coupon_info_to_show";
	public static final String COUPON_START_DATE = "coupon_start_date";
	public static final String COUPON_TYPE = "coupon_type";
	public static final String COUPON_LABEL = "coupon_label";
	public static final String COUPON_FLG = "coupon_flg";

	/**
	 * Already contains every column the ALTER steps add, so a fresh install and an upgraded table
	 * end up with the same columns.
	 */
	private static final String DATABASE_CREATE_COUPON = "create table "
			+ TABLE_COUPON_NAME + "(" + ID_COUPON + " integer primary key ,"

			+ COUPON_STORE_ID + " text," + COUPON_PIN_CODE + " text,"
			+ COUPON_EXPIRE_DATE + " text," + COUPON_APPLICATION_ID + " text,"
			+ COUPON_INSERTED_DATE + " text," + COUPON_LAST_UPDATE_DATE
			+ " text," + COUPON_COUPON_IMAGE + " text," + COUPON_COUPON_INFO
			+ " text," + COUPON_POINT + " integer," + COUPON_INFO_TO_SHOW
			+ " text," + COUPON_START_DATE + " text not null default '0000-00-00',"
			+ COUPON_TYPE + " text,"
			+ COUPON_LABEL + " text,"
			+ COUPON_FLG + " integer"
			+ ");";

	/**
	 * SQLite accepts NOT NULL in ADD COLUMN only with a non-null default, and that default is also
	 * what existing rows receive.
	 */
	private static final String DATABASE_ADD_COLUMN_COUPON_INFO_TO_SHOW = "ALTER TABLE "
			+ TABLE_COUPON_NAME
			+ " ADD COLUMN "
			+ CouponScheme.COUPON_INFO_TO_SHOW
			+ " text not null default ''; ";

	private static final String DATABASE_ADD_COLUMN_COUPON_START_DATE = "ALTER TABLE "
			+ TABLE_COUPON_NAME
			+ " ADD COLUMN "
			+ COUPON_START_DATE
			+ " text not null default '0000-00-00'; ";

	private static final String DATABASE_ADD_COLUMN_COUPON_TYPE = "ALTER TABLE "
			+ TABLE_COUPON_NAME
			+ " ADD COLUMN "
			+ CouponScheme.COUPON_TYPE + " text ;";

	private static final String DATABASE_ADD_COLUMN_COUPON_LABEL = "ALTER TABLE "
			+ TABLE_COUPON_NAME
			+ " ADD COLUMN " + CouponScheme.COUPON_LABEL + " text ;";

	/**
	 * Existing rows get 1 until insertExistingCouponData overwrites those that join to an
	 * LCO_store row.
	 */
	private static final String DATABASE_ADD_COLUMN_COUPON_FLG = "ALTER TABLE "
			+ TABLE_COUPON_NAME
			+ " ADD COLUMN " + CouponScheme.COUPON_FLG + " integer not null default 1;";

	public static void insertExistingCouponData(SQLiteDatabase db) {
		try {
			CouponDAO coupondb = new CouponDAO(db);
			// Coupons with no matching LCO_store row are not returned by the join, so they keep
			// the column defaults.
			Cursor modifiedCursor = coupondb.joinCouponLCOStore();
			if (modifiedCursor.moveToFirst()) {
				do {
					// A failure on one row is printed, and the loop moves on to the next coupon.
					try {
						coupondb.updateCouponDataFromLCO(
								modifiedCursor.getInt(0),
								modifiedCursor.getString(1),
								modifiedCursor.getString(2),
								modifiedCursor.getInt(3));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (modifiedCursor.moveToNext());
			}
			modifiedCursor.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void onAddCouponInfoColumn(SQLiteDatabase db) {
		try {
			// Errors such as the column already existing are logged rather than thrown, so the
			// upgrade continues. The start-date and type, label and flag steps below let theirs
			// propagate instead.
			db.execSQL(DATABASE_ADD_COLUMN_COUPON_INFO_TO_SHOW);
		} catch (SQLException e) {
			Log.e("CouponScheme",
					"[onAddCouponInfoColumn] Catch SQL Error in creating column for coupon_info_to_show: "
							+ e.toString());
		} catch (Exception e) {
			Log.e("CouponScheme",
					"[onAddCouponInfoColumn] Catch Error in creating column for coupon_info_to_show: "
							+ e.toString());
		}
	}

	public static void onAddCouponStartDateColumn(SQLiteDatabase db) {
		Log.i("onCreate", "onAddCouponStartDateColumn added ");
		db.execSQL(DATABASE_ADD_COLUMN_COUPON_START_DATE);
	}

	public static void onAddJcbCouponColumn(SQLiteDatabase db) {
		Log.i("onCreate", "onAddJcbCouponColumn added ");
		db.execSQL(DATABASE_ADD_COLUMN_COUPON_TYPE);
		db.execSQL(DATABASE_ADD_COLUMN_COUPON_LABEL);
		db.execSQL(DATABASE_ADD_COLUMN_COUPON_FLG);
		// Must follow the three ALTERs, because the back-fill writes to the columns they add.
		insertExistingCouponData(db);
	}

	public static void onCreate(SQLiteDatabase db) {
		// Called only when the database is first created; upgrades use the onAdd methods instead.
		db.execSQL(DATABASE_CREATE_COUPON);
	}
}
