/*
 * Tests that the GPS service collects fixes while the app top is on screen. Offline, it keeps them
 * in the shared DataApplication as a JSON backlog; online, it posts new fixes and the backlog to
 * the test server and empties the backlog. The main looper's clock is moved on, so each fix falls
 * past the service's interval. ServiceHost.run gives the started services time to work. The second
 * test checks that a backlog of 120 fixes is sent as 50, 50 and 20.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.PostDataGPSToServer;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Locations;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    /** The device reaches the place two minutes after the last fix, the interval GPSService asks for. */
    static void move(LocationManager locations, Location fix) {
        // The clock moves first, then time and elapsed time are stamped again, so the fix reads as
        // new and past the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixesAreStoredOfflineAndPostedWithTheBacklogOnline() throws Exception {
        Application app = Screens.app();
        DataApplication data = (DataApplication) app;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A device with no last known location: the service still asks for fixes.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved so the test can go back online later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        data.onCreate(); // the app starts with location allowed
        ActivityController<TravelDoorTopActivity> top = Robolectric.buildActivity(TravelDoorTopActivity.class).setup();
        ServiceHost.run(500);
        assertNotNull(ServiceHost.running(GPSService.class));
        // The first fix is accurate to 20 m, the second to 500 m. The latest latitude shown is the
        // second one's, 21.31.
        move(locations, fix(21.30, -157.85, 20));
        move(locations, fix(21.31, -157.86, 500));
        ServiceHost.run(300);
        assertEquals("21.31", data.getGpsLocationLatitude());

        top.pause().stop(); // the app leaves the screen: the service stops and keeps its accurate fix
        ServiceHost.run(300);
        assertEquals(null, ServiceHost.running(GPSService.class));
        // When the service stops, the backlog holds the 20 m fix at 21.30, not the 500 m one.
        assertEquals(21.30, new JSONArray(data.getGPSLocations()).getJSONObject(0).getDouble("lat"), 1e-9);

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the top starts again and so does the service.
        top.start();
        ServiceHost.run(500);
        move(locations, fix(21.32, -157.87, 15));
        ServiceHost.run(1500);
        List<Double> posted = new ArrayList<>();
        for (JSONObject point : Locations.points(TravelDoorUtils.getUUID(data))) {
            posted.add(point.getDouble("lat"));
        }
        // The new fix, 21.32, is posted first, then the backlog's 21.30; afterwards the backlog is
        // the empty string.
        assertEquals(List.of(21.32, 21.30), posted);
        assertEquals("", data.getGPSLocations());
    }

    @Test
    public void theBacklogGoesInBatchesOfAtMostFifty() throws Exception {
        Application app = Screens.app();
        DataApplication data = (DataApplication) app;
        JSONArray backlog = new JSONArray();
        for (int i = 0; i < 120; i++) {
            // 120 points at latitude 21.000 to 21.119 in steps of 0.001, so every point differs.
            backlog.put(new JSONObject().put("lat", 21.0 + i / 1000.0).put("lon", -157.8).put("log_time", "2024-05-01 10:00:00")
                    .put("language_code", "en").put("city_code", "001").put("network_status", "off"));
        }
        data.setGPSLocations(backlog.toString());
        new PostDataGPSToServer(app, null).execute();
        Screens.settle(1500);
        // 120 fixes split as 50 + 50 + 20, and the backlog is emptied once they are sent.
        assertEquals(List.of(50, 50, 20), Locations.batchSizes(TravelDoorUtils.getUUID(data)));
        assertEquals("", data.getGPSLocations());
    }
}
