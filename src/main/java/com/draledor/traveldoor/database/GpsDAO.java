/*
 * Inserts one row into the Gps table through a caller-owned SQLiteDatabase. Each row holds an
 * account id, fifteen text tracking slots, an application id and two date strings. All of these
 * are passed as separate arguments, in the same order as the columns in GpsScheme.
 */
package com.draledor.traveldoor.database;

import static com.draledor.traveldoor.database.GpsScheme.GPS_ACCOUNT_ID;
import static com.draledor.traveldoor.database.GpsScheme.GPS_APPLICATION_ID;
import static com.draledor.traveldoor.database.GpsScheme.GPS_INSERTED_DATE;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING1;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING10;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING11;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING12;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING13;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING14;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING15;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING2;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING3;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING4;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING5;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING6;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING7;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING8;
import static com.draledor.traveldoor.database.GpsScheme.GPS_TRACKING9;
import static com.draledor.traveldoor.database.GpsScheme.GPS_UPDATED_DATE;
import static com.draledor.traveldoor.database.GpsScheme.ID_GPS;
import static com.draledor.traveldoor.database.GpsScheme.TABLE_GPS_NAME;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class GpsDAO {
	/**
	 * Set once by the constructor; the DAO never opens or closes it.
	 */
	private final SQLiteDatabase db;
	
	public GpsDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * tracking1 through tracking15 go to the matching columns in order. Since every slot is text,
	 * arguments passed shifted by one would land in the wrong columns without any error. A null
	 * tracking argument stores SQL NULL. Returns the new row id, or -1 when SQLite rejects the
	 * insert, such as on a repeated _id.
	 */
	public long insertGps(int _id,String account_id,String tracking1,String tracking2,String tracking3,String tracking4,
			String tracking5,String tracking6,String tracking7,String tracking8,String tracking9,String tracking10,
			String tracking11,String tracking12,String tracking13,String tracking14,String tracking15,
			String application_id,String inserted_date,String updated_date){
		
		ContentValues values = new ContentValues();
		
		values.put(ID_GPS , _id);
		values.put(GPS_ACCOUNT_ID , account_id);
		values.put(GPS_TRACKING1 , tracking1);
		values.put(GPS_TRACKING2 , tracking2);
		values.put(GPS_TRACKING3 , tracking3);
		values.put(GPS_TRACKING4 , tracking4);
		values.put(GPS_TRACKING5 , tracking5);
		values.put(GPS_TRACKING6 , tracking6);
		values.put(GPS_TRACKING7 , tracking7);
		values.put(GPS_TRACKING8 , tracking8);
		values.put(GPS_TRACKING9 , tracking9);
		values.put(GPS_TRACKING10 , tracking10);
		values.put(GPS_TRACKING11 , tracking11);
		values.put(GPS_TRACKING12 , tracking12);
		values.put(GPS_TRACKING13 , tracking13);
		values.put(GPS_TRACKING14 , tracking14);
		values.put(GPS_TRACKING15 , tracking15);
		values.put(GPS_APPLICATION_ID , application_id);
		values.put(GPS_INSERTED_DATE , inserted_date);
		values.put(GPS_UPDATED_DATE , updated_date);

		
		// A null nullColumnHack is allowed here, because values always holds all twenty columns.
		return db.insert(TABLE_GPS_NAME, null , values);
				
	}//insertGps
}
