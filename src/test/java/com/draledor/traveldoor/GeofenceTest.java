/*
 * Checks the notifications the app's location services raise on entering a geofence. Fences come
 * from store rows inserted into the local database, or from geo data saved in shared preferences.
 * The static helpers seed a store and start the app from its launcher intent, at a fix far from
 * every fence. They then move the device, run the hosted services, and read the notification with
 * a given id and the last geofence record the Locations server received. The tests check
 * notification titles, the screen each geo type opens, the impression, click and dismissal times
 * recorded, and that re-entering a fence after its first notification shows nothing.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Locations;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /** A store of the current city (the first install's, 174) with a geofence, as a city download leaves it. */
    static void store(Application app, int id, String name, String coordinate, int radius, int geoType, String staticPage) {
        CreateDatabase db = new CreateDatabase(app);
        // Only the id, name, coordinate (latitude:longitude), city id, radius, title, message, geo
        // type and static page are filled; the title becomes "<name> nearby", for example "Aloha
        // Shop nearby".
        new LCO_storeDAO(db.open()).insertLCO_store(id, null, null, null, null, name, "", 1, coordinate, 1, null, "", "",
                null, null, null, "", "", "", "", "", "", "", "0", "", "", "", "", "", "", "", "", "", 174, "", "", "", "", "",
                0, "", 0, "", 0, 0, 0, 0, "", "", "", "", "", "", radius, name + " nearby", "Welcome to " + name, geoType, 0, "",
                staticPage);
        db.close();
    }

    /** The app starts (splash, then its top) with location allowed, far from every fence, and its services run. */
    static LocationManager start(Application app) throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The starting fix at 21.45, -157.70 is away from every fence used here; the tests also
        // move back to it to leave a fence.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationTrackingTest.fix(21.45, -157.70, 20));
        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launch dialog is answered first, then the next started screen is awaited, so the
        // splash has moved on before the services run.
        Screens.answerDialog();
        Screens.nextActivity(10000);
        ServiceHost.run(1000);
        return locations;
    }

    /**
     * Moves the device, lets the services run for 1.5 s, and returns the notification posted under
     * that id, or null when none was shown.
     */
    static Notification enter(LocationManager locations, double lat, double lng, int notificationId) throws Exception {
        LocationTrackingTest.move(locations, LocationTrackingTest.fix(lat, lng, 20));
        ServiceHost.run(1500);
        return ServiceHost.notification(notificationId);
    }

    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Returns the newest record the server received; it fails when none has arrived yet.
     */
    static JSONObject lastRecord() {
        List<JSONObject> records = Locations.geofenceRecords();
        return records.get(records.size() - 1);
    }

    @Test
    public void enteringAStoreFenceNotifiesOnceADayAndItsTapOpensTheStore() throws Exception {
        Application app = Screens.app();
        store(app, 901, "Aloha Shop", "21.2800:-157.8100", 100, 0, "");
        LocationManager locations = start(app);

        // A store fence's notification id is the store id, 901.
        Notification shown = enter(locations, 21.2801, -157.8101, 901);
        assertEquals("Aloha Shop nearby", title(shown));
        // The tap opens the store screen with its id as an extra, and the server record notes both
        // an impression time and a click time.
        Intent opened = PushTest.tap(shown);
        assertEquals(StoreWithMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(901, opened.getIntExtra("LCO_Store_id", 0));
        JSONObject record = lastRecord();
        assertEquals(901, record.getInt("store_id"));
        assertFalse(record.getString("impressed_time").isEmpty());
        assertFalse(record.getString("clicked_time").isEmpty());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        enter(locations, 21.45, -157.70, 901);
        assertNull(enter(locations, 21.2801, -157.8101, 901));
    }

    @Test
    public void geoDataFencesNotifyOnceADayEachAndLogTheirDismissalAndTap() throws Exception {
        Application app = Screens.app();
        LocationManager locations = start(app);
        // Geo data whose numbers are not their places in the list, as the geo update may store it.
        app.getSharedPreferences("Geo1", Context.MODE_PRIVATE).edit().putString("Geo1", new Gson().toJson(new JSONArray(
                "[{\"coordinate\":\"21.2766,-157.8275\",\"no\":1,\"radius\":300,\"titile\":\"Waikiki Beach\",\"message\":\"Beach\"},"
                + "{\"coordinate\":\"21.2910,-157.8430\",\"no\":0,\"radius\":300,\"titile\":\"Ala Moana\",\"message\":\"Shops\"}]"))).commit();
        ((DataApplication) app).refreshGeofenceService();
        ServiceHost.run(1000);

        // Ala Moana is second in the list but has "no" 0, so its notification id is 0;
        // notification ids follow "no", not list position.
        Notification alaMoana = enter(locations, 21.2910, -157.8430, 0);
        assertEquals("Ala Moana", title(alaMoana));
        assertEquals(TravelDoorStartActivity.class.getName(), PushTest.tap(alaMoana).getComponent().getClassName());
        // The recorded message joins the title and the message with a space.
        assertEquals("Ala Moana Shops", lastRecord().getString("message"));
        assertFalse(lastRecord().getString("clicked_time").isEmpty());

        Notification beach = enter(locations, 21.2766, -157.8275, 1);
        assertEquals("Waikiki Beach", title(beach));
        // Sending the delete intent stands for a swipe away; once the services run, the dismissal
        // is recorded under store_id 1, the beach's "no".
        beach.deleteIntent.send();
        ServiceHost.run(1000);
        assertEquals(1, lastRecord().getInt("store_id"));
        assertFalse(lastRecord().getString("dismissed_time").isEmpty());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertNull(enter(locations, 21.2910, -157.8430, 0));
        assertNull(enter(locations, 21.2766, -157.8275, 1));
    }

    @Test
    public void aFenceTapOpensTheScreenOfItsGeoType() throws Exception {
        Application app = Screens.app();
        // Geo types 1, 3, 3 and 2 cover the map, static-page and other branches; type 3 uses the
        // static page name to choose its target.
        store(app, 902, "Trolley Map", "21.2700:-157.8000", 100, 1, "");
        store(app, 903, "Trolley Stop", "21.2600:-157.8000", 100, 3, "waikiki_trolley");
        store(app, 904, "Tip Corner", "21.2500:-157.8000", 100, 3, "tips_calculator");
        store(app, 905, "Town Hall", "21.2400:-157.8000", 100, 2, "");
        LocationManager locations = start(app);

        Intent map = PushTest.tap(enter(locations, 21.2700, -157.8000, 902));
        assertEquals(TravelDoorStartActivity.class.getName(), map.getComponent().getClassName());
        // The coordinate extra is built from the numbers, not the stored text, so
        // "21.2700:-157.8000" arrives as "21.27:-157.8".
        assertEquals("21.27:-157.8", map.getStringExtra("coordinate"));
        Intent trolley = PushTest.tap(enter(locations, 21.2600, -157.8000, 903));
        assertEquals(InformationLicenseActivity.class.getName(), trolley.getComponent().getClassName());
        assertEquals("file:///android_asset/JCB/waikikitrolley.html", trolley.getStringExtra("fileName"));
        Intent tips = PushTest.tap(enter(locations, 21.2500, -157.8000, 904));
        assertEquals(JCBTipsCalculator.class.getName(), tips.getComponent().getClassName());
        Intent other = PushTest.tap(enter(locations, 21.2400, -157.8000, 905));
        assertEquals(TravelDoorStartActivity.class.getName(), other.getComponent().getClassName());
        // Type 2 opens the start screen without the extra that sends it to the map.
        assertFalse(other.hasExtra("geofenceToMap"));
    }
}
