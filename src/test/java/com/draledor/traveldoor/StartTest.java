/*
 * Robolectric test of the first start. It opens the launcher activity, answers its first alert,
 * and checks that the next screen is the app top. It then checks what the first install left
 * behind: current app 174, 23 cities in the local database, a stored Geo1 preference, and the
 * device registered with the stub server under the app's UUID with its registration id. Last, it
 * opens the top and finds "Choose a city".
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Devices;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashSetsUpTheFirstInstallAndOpensTheAppTop() throws Exception {
        Application app = Screens.app();
        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Screens.answerDialog();
        // Waits up to 10 s for the splash to finish its setup and ask for the next activity.
        Intent next = Screens.nextActivity(10000);
        assertEquals(TravelDoorTopActivity.class.getName(), next.getComponent().getClassName());

        DataApplication data = (DataApplication) app;
        assertEquals(174, data.getCurrentAppId("CurrentAppId"));
        Cursor cities = new ApplicationsDAO(new CreateDatabase(app).open()).getAllApplications();
        assertEquals(23, cities.getCount());
        assertFalse(app.getSharedPreferences("Geo1", Context.MODE_PRIVATE).getString("Geo1", "").isEmpty());
        // The stub server's registrations are keyed by device UUID; each holds the sent fields by
        // name.
        Map<String, String> registered = Devices.registrations().get(TravelDoorUtils.getUUID(data));
        assertEquals(data.getGcmRegId(), registered.get("registration_id"));

        Activity top = Screens.open(next);
        assertTrue(Screens.texts(top).contains("Choose a city"));
    }
}
