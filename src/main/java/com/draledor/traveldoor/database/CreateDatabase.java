package com.draledor.traveldoor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds one writable database, opened lazily and reopened after close.
 */
public class CreateDatabase {

	public static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "TravelDoor";
	/**
	 * Raising this triggers onUpgrade. Add a case for the previous version so its migration runs.
	 */
	private static final int DATABASE_VERSION = 18;

	private SQLiteDatabase sqliteDb;
	private SQLiteOpenHelper dbHelper;

	private Context context;

	public CreateDatabase(Context ctx) {
		this.dbHelper = new DBAdapterHelper(ctx);
		context = ctx;
	}

	/**
	 * Creates a new instance
	 * 
	 * @param ctx
	 * @return
	 */
	public static CreateDatabase create(Context ctx) {
		return new CreateDatabase(ctx);
	}

	/**
	 * close the sqliteDB
	 */
	public void close() {
		// Does nothing when the database was never opened or is already closed.
		if (sqliteDb != null && sqliteDb.isOpen()) {
			sqliteDb.close();
		}
	}

	/**
	 * 
	 * @return true if closed, false otherwise
	 */
	public boolean isClose() {
		// Returns false when the database was never opened.
		return (sqliteDb != null && !sqliteDb.isOpen()) ? true : false;
	}

	/**
	 * open the sqliteDb for writing
	 * 
	 * @return
	 */
	public SQLiteDatabase open() {
		// If getWritableDatabase throws, this returns null on first use, or the previously closed
		// handle.
		if (sqliteDb == null || !sqliteDb.isOpen()) {
			try {
				sqliteDb = dbHelper.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sqliteDb;
	}

	// ************************************************ Database Helper
	// Tables**************************************************************//

	private static class DBAdapterHelper extends SQLiteOpenHelper {

		public DBAdapterHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Create the Tables here. This callback is called only when
		 * database is created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			/** Account */

			AccountScheme.onCreate(db);

			/** Applications */
			ApplicationsScheme.onCreate(db);

			/** Area */
			AreaScheme.onCreate(db);

			/** Categories */
			CategoriesScheme.onCreate(db);

			/** Comments */
			CommentsScheme.onCreate(db);

			/** Coupon */
			CouponScheme.onCreate(db);

			/** Friends */
			FriendsScheme.onCreate(db);

			/** Gift */
			GiftScheme.onCreate(db);

			/** Gps */
			GpsScheme.onCreate(db);

			/** LCO_store */
			LCO_storeScheme.onCreate(db);

			/** Point */
			PointScheme.onCreate(db);

			/** Route */
			RouteScheme.onCreate(db);

			/** Store */
			StoreScheme.onCreate(db);

			/** Country_information */
			Country_InformationScheme.onCreate(db);

			/** BookMarkScheme */
			BookMarkScheme.onCreate(db);

			/** GeneralScheme */
			GeneralScheme.onCreate(db);

			/** GotCouponScheme */
			GotCouponScheme.onCreate(db);

			/** FeatureScheme */
			FeatureScheme.onCreate(db);
			// Runs after FeatureScheme.onCreate because the index needs its table.
			FeatureScheme.onCreateIndex(db);

		}

		/** Called when the database needs to be upgraded. */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("CreateDatabase", "onUpgrade: called onAddColumn old version: "+oldVersion+" newVersion: "+newVersion);
			// SQLiteOpenHelper sends downgrades to onDowngrade, so here oldVersion is always
			// lower. Versions below 6 match no case, so no migration runs for them.
			if (oldVersion < newVersion) {
				// each case falls through so every later migration step runs too
				switch (oldVersion) {

					case 6 :
						LCO_storeScheme.onAddColumn(db);
					case 7 :
						ApplicationsScheme.onAddColumn(db);
					case 8 :
						// This step swallows its own errors, while the other steps can throw and
						// roll back the upgrade.
						CouponScheme.onAddCouponInfoColumn(db);
						LCO_storeScheme.onAddColumnStoreInfoToShow(db);
					case 9 :
						CategoriesScheme.onAddSortPriorityColumn(db);
					case 10 :
						LCO_storeScheme.onAddColumnPriority(db);
					case 11 :
						LCO_storeScheme.onAddColumnForJcbHawaii(db);
					case 12 :
						CouponScheme.onAddCouponStartDateColumn(db);
					case 13 :
						LCO_storeScheme.onAddColumnStoreStartEndDate(db);
					case 14 :
						LCO_storeScheme.onAddColumnCouponStartDate(db);
					case 15 :
						CouponScheme.onAddJcbCouponColumn(db);
					case 16 :
						LCO_storeScheme.onAddColumnGeoFencingNearbyStore(db);
					case 17 :
						LCO_storeScheme.onAddColumnGeoFencingStaticPage(db);
				}
			}

		}
	}
}
