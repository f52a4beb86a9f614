/*
 * Checks two map rules on a MapActivity opened straight onto a database the test fills. The first
 * rule is which stores show given their start and end dates, and that stores sharing one
 * coordinate become a single group pin. The second is how route time and distance are rounded for
 * walking and driving. The map helper sets the app and city, writes a parent and child category
 * plus the given stores, then opens the map and lets it load.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;
import com.zentatec.ngx.SKCoordinate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    private static String day(int fromToday) {
        // Shifts the current time by whole days and formats it in the form the store date columns
        // hold, so day(0) is today, day(1) tomorrow and day(-1) yesterday on every run.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Oahu's map with a category of stores at four spots, as a city download leaves them. */
    private static MapActivity map(Object[][] stores) throws Exception {
        Application app = Screens.app();
        DataApplication data = (DataApplication) app;
        // Application 174 must be current before the map opens, since every category and store row
        // below is written under that id.
        data.setCurrentAppId("CurrentAppId", 174);
        data.setCityCode("CityCode", "001");
        SQLiteDatabase db = new CreateDatabase(app).open();
        // Stores go only into child category 9801, yet the test picks the parent "Spots", whose
        // pick therefore brings up its child's stores.
        db.execSQL("INSERT INTO Categories (_id, name, icon, parent, application_id) VALUES (9800, 'Spots', 'ca_to', 0, 174), (9801, 'Views', 'ca_to', 9800, 174)");
        for (Object[] store : stores) {
            // Each stores entry fills the five placeholders in order: id, name, "lat:lon"
            // coordinate, start date, end date; the other columns are fixed.
            db.execSQL("INSERT INTO LCO_store (_id, store_name, application_id, category_id, coordinate, store_start_date, store_end_date,"
                    + " geo_type, feature_id, feature_title, feature_type, disp_priority, store_hidden_flg) VALUES (?, ?, 174, 9801, ?, ?, ?, 0, 0, '', 0, 0, 0)", store);
        }
        MapActivity map = (MapActivity) Screens.open(new Intent(app, MapActivity.class));
        Screens.settle(1000);
        return map;
    }

    @Test
    public void storesShowBetweenTheirDatesBothIncludedAndStoresAtOneSpotMakeOneGroupPin() throws Exception {
        // Traced: 970, 971 and 972 share a spot and are all within their dates (today counts at
        // both ends), so they become group pin 400001. 973 is not yet open and 974 has ended, and
        // 975's empty start keeps it off. That leaves 976, and 977 alone at its spot.
        MapActivity map = map(new Object[][] {
                {970, "Opens today", "21.3000:-157.8000", day(0), "2099-12-31"},
                {971, "Closes today", "21.3000:-157.8000", "2020-01-01", day(0)},
                {972, "Always open", "21.3000:-157.8000", "2020-01-01", "2099-12-31"},
                {973, "Opens tomorrow", "21.3100:-157.8000", day(1), "2099-12-31"},
                {974, "Closed yesterday", "21.3200:-157.8000", "2020-01-01", day(-1)},
                {975, "Unreadable start", "21.3200:-157.8000", "", "2099-12-31"},
                {976, "Alone", "21.3300:-157.8000", "2020-01-01", "2099-12-31"},
                {977, "Alone once the other opens", "21.3100:-157.8000", "2020-01-01", "2099-12-31"}});
        MapTest.category(map, "Spots");
        // The ids come sorted, so the group pin's 400001 sits after the single store ids.
        assertEquals("[976, 977, 400001]", MapTest.ids(map));
        MapTest.tap(map, 400001);
        assertTrue(Screens.texts(map).contains("3 spots here"));
        ListView group = (ListView) map.findViewById(R.id.group_listview);
        // The group list gets its adapter only after the tap, so the test waits up to five seconds
        // for it.
        assertTrue(Screens.until(() -> group.getAdapter() != null, 5000));
        assertEquals(3, group.getAdapter().getCount());
    }

    @Test
    public void routeFiguresAreWholeMinutesAndKilometresCutToOneDecimal() throws Exception {
        MapActivity map = map(new Object[0][]);
        SKCoordinate start = new SKCoordinate(21.2800, -157.8300);
        // 0.054 degrees of latitude: 6004.5 m, 4323 s on foot (5 km/h), 540 s by car (40 km/h);
        // 0.0089 degrees: 989.6 m, 713 s on foot.
        Object[][] routes = {{0, 21.3340}, {1, 21.3340}, {0, 21.2889}};
        List<String> figures = new ArrayList<>();
        for (Object[] route : routes) {
            // Every route runs due north from the same start, with route[0] choosing the mode as
            // the figures above show.
            map.createRouting((Integer) route[0], start, new SKCoordinate((Double) route[1], -157.8300));
            Screens.settle(300);
            figures.add(MapTest.routeFigures(map));
        }
        // Time and distance are both cut down, not rounded. 4323 s is 72.05 min, shown as 72
        // (1時間12分). 540 s is 9 min, and 713 s (11.88 min) shows as 11. 989.6 m shows 0.9 km where
        // rounding would give 1.0.
        assertEquals(Arrays.asList("[1時間12分 ] [(6.0 km)]", "[9分 ] [(6.0 km)]", "[11分 ] [(0.9 km)]"), figures);
    }
}
