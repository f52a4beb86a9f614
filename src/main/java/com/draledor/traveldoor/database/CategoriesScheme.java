/*
 * Holds the column names and creation SQL for the Categories table, and builds or rebuilds that
 * table on a given database. onCreate runs the create statement on a database that lacks the
 * table. onAddSortPriorityColumn reuses the same statement inside a rename, copy and drop
 * sequence, so a new install and an upgraded one end with the same columns.
 */
package com.draledor.traveldoor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CategoriesScheme {

	public static final String ID_CATEGORIES = "_id";
	public static final String CATEGORIES_NAME = "name";
	public static final String CATEGORIES_WIDE_IMAGE = "wide_image";
	public static final String CATEGORIES_ICON = "icon";
	public static final String CATEGORIES_PARENT = "parent";
	public static final String CATEGORIES_AREA_ID = "area_id";
	public static final String CATEGORIES_APPLICATION_ID = "application_id";
	public static final String CATEGORIES_INSERTED_DATE = "inserted_date";
	public static final String CATEGORIES_UPDATED_DATE = "updated_date";
	public static final String CATEGORIES_SORT_PRIORITY = "sort_priority";
	/**
	 * Used by both onCreate and the migration. sort_priority is not null with default 1000, so any
	 * row inserted without it gets 1000.
	 */
	private static final String DATABASE_CATEGORIES_AREA= "create table "
			+ "Categories" + "("
			
			+ ID_CATEGORIES + " integer primary key ,"
			+ CATEGORIES_NAME + " text,"
			+ CATEGORIES_WIDE_IMAGE + " text," 
			+ CATEGORIES_ICON + " text,"
			+ CATEGORIES_PARENT + " text,"
			+ CATEGORIES_APPLICATION_ID + " text,"
			+ CATEGORIES_INSERTED_DATE + " text,"
			+ CATEGORIES_UPDATED_DATE + " text,"
			+ CATEGORIES_SORT_PRIORITY + " integer not null default 1000" 
			+ ");";
	public static final String TABLE_CATEGORIES_NAME = "Categories";	
	public static void onCreate(SQLiteDatabase database) {
		Log.i("onCreate", "onCreate "+TABLE_CATEGORIES_NAME+" table");
		database.execSQL(DATABASE_CATEGORIES_AREA);
	}
	

    // Rebuilds the table with the sort_priority column and copies the existing rows over
    public static void onAddSortPriorityColumn(SQLiteDatabase database) {
        Log.i("CategoryScheme", "onAddSortPriorityColumn START new Category table");
        // The rename must come first, because the create statement on the next line uses the name
        // Categories and fails while a table by that name exists.
        database.execSQL("ALTER TABLE "+ TABLE_CATEGORIES_NAME +" RENAME TO " + "TempCategories");
        database.execSQL(DATABASE_CATEGORIES_AREA);
        // sort_priority is absent from both column lists, so every copied row takes the default
        // 1000; _id is copied as is, so existing ids survive.
        database.execSQL("INSERT INTO "+ TABLE_CATEGORIES_NAME + "("
                + ID_CATEGORIES + ", "
                + CATEGORIES_NAME + ", "
                + CATEGORIES_WIDE_IMAGE + ", "
                + CATEGORIES_ICON + ", "
                + CATEGORIES_PARENT + ", "
                + CATEGORIES_APPLICATION_ID + ", "
                + CATEGORIES_INSERTED_DATE + ", "
                + CATEGORIES_UPDATED_DATE
                + ") SELECT "
                + ID_CATEGORIES + ", "
                + CATEGORIES_NAME + ", "
                + CATEGORIES_WIDE_IMAGE + ", "
                + CATEGORIES_ICON + ", "
                + CATEGORIES_PARENT + ", "
                + CATEGORIES_APPLICATION_ID + ", "
                + CATEGORIES_INSERTED_DATE + ", "
                + CATEGORIES_UPDATED_DATE
                + " FROM "
                + "TempCategories"
                + ";");
        // Dropped only after the copy, since it is the source of the INSERT ... SELECT above.
        database.execSQL("DROP TABLE " + "TempCategories");
        Log.i("CategoryScheme", "onAddSortPriorityColumn END new Category table");
    }
}
