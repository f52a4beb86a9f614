/*
 * Checks the city list, reached from the app top through the first-run tutorial. Picking a city
 * that is not downloaded yet fetches it, stores its ids, codes and map data in DataApplication and
 * on disk, and opens its city top. With no connection only a city that is already downloaded
 * opens. The row helper reads each row through the adapter, so it sees the name and state texts as
 * the list builds them.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.io.File;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {

    @Test
    public void pickDownloadsTheCityOpensItsTopAndTheListShowsItDownloaded() throws Exception {
        Activity list = openList();
        ListView cities = (ListView) list.findViewById(R.id.add_in_list);
        assertEquals(23, cities.getCount());
        assertEquals("Oahu Island Downloaded", row(cities, 0));
        assertEquals("Los Angeles ", row(cities, 1));

        // Position 1 with id 176 is Los Angeles; the long wait given to nextActivity leaves room
        // for the download before the city top starts.
        cities.performItemClick(null, 1, 176);
        Intent cityTop = Screens.nextActivity(20000);
        assertEquals(TopActivity.class.getName(), cityTop.getComponent().getClassName());
        DataApplication data = (DataApplication) list.getApplication();
        assertEquals(176, data.getCurrentAppId("CurrentAppId"));
        assertEquals("003", data.getCityCode("CityCode"));
        assertEquals("MAP_003", data.getSKPreinstalledMapCode("Code176"));
        assertEquals("34.0522:-118.2437", data.getSKPreinstalledMapCoord("Coord176"));
        // The download leaves exactly one file in the folder path_mrt gives for city 003.
        assertEquals(1, new File(new TravelDoorConstant().path_mrt("003", "001")).list().length);

        // Going back from the city top returns to a fresh list, whose Los Angeles row now reads
        // Downloaded.
        Screens.open(cityTop).onBackPressed();
        ListView after = (ListView) Screens.open(Screens.nextActivity(2000)).findViewById(R.id.add_in_list);
        assertEquals("Los Angeles Downloaded", row(after, 1));
    }

    @Test
    public void offlineTheDownloadedCityOpensAndNoOtherIsDownloaded() throws Exception {
        Activity list = openList();
        ListView cities = (ListView) list.findViewById(R.id.add_in_list);
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cities.performItemClick(null, 2, 177);
        assertEquals("No internet connection.", Screens.answerDialog());
        // No screen starts, and the row stays without the Downloaded mark.
        assertNull(Screens.nextActivity(1000));
        assertEquals("Las Vegas ", row(cities, 2));

        // Oahu is already downloaded, so it opens without a connection.
        cities.performItemClick(null, 0, 174);
        Intent oahu = Screens.nextActivity(1000);
        assertEquals(TopActivity.class.getName(), oahu.getComponent().getClassName());
        assertEquals("", ((DataApplication) list.getApplication()).getSKPreinstalledMapCode("Code174"));
        // Its city top makes the city's folder from the app's own data, where it looks for it.
        Screens.open(oahu);
        assertTrue(new File(new TravelDoorConstant().path_city("001", "001")).isDirectory());
    }

    /** The city list, reached from the app top through the first run's tutorial. */
    private static Activity openList() throws Exception {
        Screens.tap(Screens.launch().findViewById(R.id.select_travel_btn));
        Screens.tap(Screens.open(Screens.nextActivity(3000)).findViewById(R.id.close_intro));
        return Screens.open(Screens.nextActivity(3000));
    }

    /** A row's name and state as the list shows them. */
    private static String row(ListView cities, int position) {
        // The adapter builds a fresh row view; the state text is looked up through the name's
        // parent, so both must sit in one parent.
        TextView name = (TextView) cities.getAdapter().getView(position, null, cities).findViewById(R.id.add_in_item_name);
        TextView state = (TextView) ((android.view.View) name.getParent()).findViewById(R.id.add_in_item_state);
        // The space is always added, so an empty state leaves a trailing space, as in "Los Angeles
        // ".
        return name.getText() + " " + state.getText();
    }
}
