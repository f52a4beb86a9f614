/*
 * Tests that a features answer parsed by FeatureTable.parse for one application id can be stored
 * through FeatureDAO in an in-memory SQLite database and read back. Each test runs
 * FeatureScheme.onCreate on a fresh database before any DAO call, then checks the newest-by-date
 * lookup and what is kept after a bad entry or a failing batch.
 */
package com.draledor.traveldoor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draledor.traveldoor.bean.FeatureBean;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.FeatureScheme;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureTableTest {

    /**
     * Builds one feature object with every value quoted as a string, feature_id included. The date
     * also fills inserted_date and updated_date, and the title is "Vol " plus the id, so
     * feature(2, d) gives the title Vol 2.
     */
    private static String feature(int id, String date) {
        return "{\"feature_id\":\"" + id + "\",\"date\":\"" + date + "\",\"title\":\"Vol " + id + "\",\"description\":\"d\","
                + "\"image\":\"f" + id + ".jpg\",\"inserted_date\":\"" + date + "\",\"updated_date\":\"" + date + "\"}";
    }

    @Test
    public void answerIsStoredAndTheNewestFeatureReadBack() {
        String answer = "{\"features\":[" + feature(1, "2024-01-01") + "," + feature(2, "2024-03-01") + "]}";
        ArrayList<FeatureBean> features = FeatureTable.parse(answer, 176);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        FeatureScheme.onCreate(db);
        new FeatureDAO(db).insertBulkFeature(features);

        // Expects a single row: feature 2, whose date is the later of the two. Application id 177
        // is expected to get no row, since nothing was stored under it.
        Cursor newest = new FeatureDAO(db).getAllByApplicationIdOrderByDateDescLimit(176);
        assertEquals(1, newest.getCount());
        newest.moveToFirst();
        assertEquals(2, newest.getInt(newest.getColumnIndex("feature_id")));
        assertEquals("Vol 2", newest.getString(newest.getColumnIndex("title")));
        assertEquals(0, new FeatureDAO(db).getAllByApplicationIdOrderByDateDescLimit(177).getCount());
    }

    @Test
    public void badEntryKeepsTheFeaturesBeforeItAndABadBatchStoresNone() {
        // The middle entry has only a feature_id. parse is expected to keep feature 1 and to drop
        // both that entry and feature 3 after it.
        String answer = "{\"features\":[" + feature(1, "2024-01-01") + ",{\"feature_id\":\"2\"}," + feature(3, "2024-02-01") + "]}";
        ArrayList<FeatureBean> features = FeatureTable.parse(answer, 176);
        assertEquals(1, features.size());

        // The list now holds the same bean twice, and the bulk insert is expected to throw
        // SQLException. The table is then expected to be empty, so no row of the failed batch
        // stays.
        features.add(features.get(0));
        SQLiteDatabase db = SQLiteDatabase.create(null);
        FeatureScheme.onCreate(db);
        try {
            new FeatureDAO(db).insertBulkFeature(features);
            fail("a batch that stores nothing says so");
        } catch (SQLException expected) {
        }
        assertEquals(0, new FeatureDAO(db).getAll().getCount());
    }
}
