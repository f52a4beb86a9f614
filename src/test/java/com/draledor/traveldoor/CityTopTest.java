/*
 * Checks the city top of city 176 under Robolectric. It covers what the first open loads (weather,
 * stores, wish ranking, features), which screen each module starts, the home tab's optional tours
 * and campaign pop-up, and the store update run both by the weekly check and by the update button.
 * The column helper reads the app's SQLite database directly through CreateDatabase, and
 * assertions compare its result as a list string such as "[300, 301]". Dialogs are answered
 * through Screens.answerDialog in the order the app raises them, so the order of those calls
 * matters.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CityTopTest {

    @Test
    public void modulesWeatherBackgroundUpdateAndCampaignPopUp() throws Exception {
        Activity city = Screens.openCity(176);
        DataApplication data = (DataApplication) city.getApplication();
        assertEquals("Los Angeles", text(city, R.id.city_name));
        // The stub's forecast for Los Angeles (19 C, give or take 6) and its sky.
        double temp = Double.parseDouble(text(city, R.id.citytop_temp).replace("°C", ""));
        assertTrue(temp >= 13 && temp <= 25);
        assertNotNull(((ImageView) city.findViewById(R.id.citytop_weather_img)).getDrawable());
        // The first open loaded all five stores of city 176; ORDER BY fixes the order, which
        // SQLite leaves undefined without it.
        assertEquals("[300, 301, 302, 303, 304]", column("SELECT _id FROM LCO_store WHERE application_id = 176 ORDER BY _id"));
        assertEquals("{\"wish\":[{\"store_id\":\"302\"},{\"store_id\":\"300\"},{\"store_id\":\"301\"}]}", data.getWishRankingList("176"));
        assertEquals("[3300]", column("SELECT feature_id FROM Feature WHERE application_id = 176"));

        // Each pair holds a module's view id and the activity class its tap must start; the back
        // button leads to the city list.
        Object[][] modules = {{R.id.sightseeing_relative, SearchActivity.class}, {R.id.coupon_relative, SearchActivity.class},
                {R.id.campaign_relative, SearchActivity.class}, {R.id.overview_relative, CountryOverviewActivity.class},
                {R.id.jcb_origin_relative, InformationLicenseActivity.class}, {R.id.jcb_map_store_relative, MapActivity.class},
                {R.id.jcb_plaza_info_relative, StoreWithMapActivity.class}, {R.id.jcb_waikiki_trolley_relative, InformationLicenseActivity.class},
                {R.id.jcb_tip_calculator_relative, JCBTipsCalculator.class}, {R.id.jcb_english_phrase_relative, JCBEnglishPhrase.class},
                {R.id.hotel_relative, HotelSearchActivity.class}, {R.id.carhire_relative, CarHireSearchActivity.class},
                {R.id.jcb_plaza_lounge_relative, SearchActivity.class}, {R.id.top_back, AddInActivity.class}};
        // Each tap is checked against the intent it started before the next module is tapped.
        for (Object[] module : modules) {
            Screens.tap(city.findViewById((Integer) module[0]));
            assertEquals(((Class<?>) module[1]).getName(), Screens.nextActivity(2000).getComponent().getClassName());
        }

        // Next day, from the home tab: the optional tours the update brought, and the campaign pop-up.
        data.setCurrent("1", "0", "100", 176);
        Screens.tap(city.findViewById(R.id.tab_1_layout));
        Activity home = Screens.open(Screens.nextActivity(2000));
        Screens.tap(home.findViewById(R.id.optional_tour_relative));
        assertEquals(OptionalTourActivity.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());
        GridView campaigns = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gridview_campaign) != null) {
                campaigns = (GridView) dialog.findViewById(R.id.gridview_campaign);
            }
        }
        // The pop-up holds a single campaign store, 302, which the tap below opens.
        assertEquals(1, campaigns.getCount());
        Screens.tap(campaigns.getChildAt(0));
        Intent store = Screens.nextActivity(2000);
        assertEquals(StoreWithMapActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(302, store.getIntExtra("LCO_Store_id", 0));
    }

    @Test
    public void weeklyCheckAndUpdateButtonRunTheStoreUpdate() throws Exception {
        Intent cityTop = Screens.pickCity(176);
        ConnectivityManager connectivity = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is dropped before the city top opens, so its first load fetches no stores,
        // as the empty query shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity city = Screens.open(cityTop);
        assertEquals("[]", column("SELECT _id FROM LCO_store WHERE application_id = 176"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, the dialogs come in this order: the empty campaign pop-up, the weekly check
        // prompt, the update offer, then the result.
        Screens.answerDialog(); // the campaign pop-up, empty
        assertEquals("Check for new city data?", Screens.answerDialog());
        Screens.settle(2000);
        assertEquals("New city data is available. Update now?", Screens.answerDialog());
        Screens.settle(3000);
        // Only the start of the result message is fixed, because the rest carries the time of the
        // update.
        assertTrue(Screens.answerDialog().startsWith("Data updated on "));
        assertEquals("[300, 301, 302, 303, 304]", column("SELECT _id FROM LCO_store WHERE application_id = 176 ORDER BY _id"));
        assertEquals("[3100, 3101, 3102]", column("SELECT _id FROM Coupon ORDER BY _id"));
        assertEquals("[3400, 3401]", column("SELECT comment_id FROM Comments ORDER BY comment_id"));
        assertEquals("[3200]", column("SELECT _id FROM Gift"));

        Screens.tap(city.findViewById(R.id.coupon_relative));
        ListView stores = (ListView) Screens.open(Screens.nextActivity(2000)).findViewById(R.id.search_listview);
        // The coupon module now lists all five stores the update brought.
        assertEquals(5, stores.getCount());

        Screens.tap(city.findViewById(R.id.top_update));
        Screens.answerDialog();
        Screens.settle(2000);
        // A second update through the button finds nothing new; the latest dialog is an alert, and
        // its title says so.
        Dialog upToDate = ShadowDialog.getLatestDialog();
        assertEquals("Your data is up to date.", shadowOf((android.app.AlertDialog) upToDate).getTitle().toString());
    }

    @Test
    public void updateBringsTheStoresChangedSinceTheCitysDateAndDropsTheDeletedOnes() throws Exception {
        Intent cityTop = Screens.pickCity(176);
        // The database is changed before the city top opens, so the update sees an old city date
        // and a stale store.
        SQLiteDatabase db = new CreateDatabase(Screens.app()).open();
        // The city was last updated then (the list's date form); it still holds a store since deleted.
        db.execSQL("UPDATE Applications SET updated_date = '2024_05_15_00_00_00' WHERE _id = 176");
        db.execSQL("INSERT INTO LCO_store (_id, store_name, application_id, category_id, feature_id, feature_title, feature_type,"
                + " disp_priority, store_hidden_flg) VALUES (305, 'Melrose Outlet', 176, 3011, 0, '', 0, 0, 0)");
        Screens.openCityTop(cityTop);
        // Afterwards only store 302 is left for the city, the inserted store 305 among those gone,
        // and categories and coupons hold only 3012 and 3102.
        assertEquals("[302]", column("SELECT _id FROM LCO_store WHERE application_id = 176"));
        assertEquals("[3012]", column("SELECT _id FROM Categories"));
        assertEquals("[3102]", column("SELECT _id FROM Coupon"));
        // The update rewrites the city's date in a dash-and-colon form; only its shape is checked,
        // since the value is the time of the run.
        assertTrue(column("SELECT updated_date FROM Applications WHERE _id = 176").matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first column of the query's rows. */
    private static String column(String query) throws Exception {
        CreateDatabase database = new CreateDatabase(Screens.app());
        Cursor cursor = database.open().rawQuery(query, null);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        return values.toString();
    }
}
