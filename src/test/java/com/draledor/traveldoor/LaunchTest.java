/*
 * Tests what a later launch keeps once a city has been opened, and what the app top's buttons
 * start. The first test opens a city, writes a preference, and launches again. It then checks the
 * current app id, the preference, the city's files and the applications table, and follows a deep
 * link to the city list. The second test taps the top's buttons, then feeds a login result back so
 * the top shows the points.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.io.File;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void laterLaunchesKeepTheCitiesAndOpenADeepLinkedCityFirst() throws Exception {
        // Opening city 176 first makes the launch below a later launch.
        Screens.openCity(176);
        Application app = RuntimeEnvironment.getApplication();
        // Written before the relaunch; the launch must leave it unchanged.
        app.getSharedPreferences("GeoCheck", Context.MODE_PRIVATE).edit().putString("no0", "2026-01-02 03:04:05").commit();

        Activity top = Screens.launch();
        assertEquals(TravelDoorTopActivity.class, top.getClass());
        assertEquals(176, ((DataApplication) app).getCurrentAppId("CurrentAppId"));
        assertEquals("2026-01-02 03:04:05", app.getSharedPreferences("GeoCheck", Context.MODE_PRIVATE).getString("no0", ""));
        // The folder built for "003" and "001" still holds exactly one entry after the second
        // launch.
        assertEquals(1, new File(new TravelDoorConstant().path_mrt("003", "001")).list().length);
        // The applications table holds 23 rows after the relaunch.
        assertEquals(23, new ApplicationsDAO(new CreateDatabase(app).open()).getAllApplications().getCount());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("traveldoor://thai")).setClass(app, TravelDoorStartActivity.class);
        Screens.open(link);
        // The splash's own thread opens the app top too; the deep link's city list comes on top of it.
        Intent next;
        // The splash thread may start other activities first, so intents are skipped until the
        // AddInActivity one comes. If none comes within 3 s, nextActivity gives null and
        // getComponent throws.
        do {
            next = Screens.nextActivity(3000);
        } while (!next.getComponent().getClassName().equals(AddInActivity.class.getName()));
        Activity list = Screens.open(next);
        ListView cities = (ListView) list.findViewById(R.id.add_in_list);
        // The "thai" link puts Thailand, item id 184, first in the city list.
        assertEquals(184, cities.getItemIdAtPosition(0));
        assertEquals("Thailand", ((ObjectCity) cities.getItemAtPosition(0)).getName());
    }

    @Test
    public void appTopOpensItsScreensAndShowsThePointsOnceSignedIn() throws Exception {
        Activity top = Screens.launch();
        assertEquals(9, ((ViewFlipper) top.findViewById(R.id.flipper)).getChildCount());

        Screens.tap(top.findViewById(R.id.trouble_btn));
        assertEquals(JCBTroubles.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());

        Screens.tap(top.findViewById(R.id.info_btn));
        Activity intro = Screens.open(Screens.nextActivity(2000));
        // Back from the intro returns by starting the top again.
        intro.onBackPressed();
        assertEquals(TravelDoorTopActivity.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());

        Screens.tap(top.findViewById(R.id.facebook_btn));
        Intent login = Screens.nextActivity(2000);
        assertEquals(LoginTravelDoorActivity.class.getName(), login.getComponent().getClassName());
        DataApplication data = (DataApplication) top.getApplication();
        // The account and points are written to the app data before the login result arrives; on
        // that result the top reads them and shows "Points: 120 pt".
        data.setAccount_ID("Account_ID", 7);
        data.setPointAfterLogin("PointAfterLogin", 120);
        shadowOf(top).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(Screens.texts(top).contains("Points: 120 pt"));
    }
}
