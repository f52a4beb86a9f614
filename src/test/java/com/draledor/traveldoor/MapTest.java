package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.draledor.traveldoor.listview.CategoryItem;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Oahu's city map from its top's map tab, its offline map downloaded, with the user at 21.28:-157.83. */
    static MapActivity downloadedMap() throws Exception {
        Activity city = Screens.openCity(174);
        Screens.tap(city.findViewById(R.id.tab_3_layout));
        Activity first = Screens.open(Screens.nextActivity(2000));
        assertEquals("Download the offline map for this city?", Screens.answerDialog());
        assertTrue(Screens.until(() -> surface(first).getZoomLevel() == 17.5f, 10000));
        Screens.tap(first.findViewById(R.id.tab_3_layout));
        MapActivity map = (MapActivity) Screens.open(Screens.nextActivity(2000));
        LocationTrackingTest.move(locations(map), LocationTrackingTest.fix(21.2800, -157.8300, 20));
        assertTrue(Screens.until(() -> pins(map).size() > 1, 10000));
        return map;
    }

    static LocationManager locations(Activity activity) {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    static SKMapSurfaceView surface(Activity map) {
        View holder = map.findViewById(R.id.map_surface_holder);
        return ((SKMapViewHolder) (holder != null ? holder : map.findViewById(R.id.mapView))).getMapSurfaceView();
    }

    /** The pins on the map by id, as the map SDK stand-in keeps them. */
    @SuppressWarnings("unchecked")
    static Map<Integer, SKAnnotation> pins(Activity map) {
        try {
            Field annotations = SKMapSurfaceView.class.getDeclaredField("annotations");
            annotations.setAccessible(true);
            return (Map<Integer, SKAnnotation>) annotations.get(surface(map));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String ids(Activity map) {
        return new TreeSet<>(pins(map).keySet()).toString();
    }

    /** Taps a pin as the map SDK reports it, and lets its callout show. */
    static void tap(MapActivity map, int pin) {
        map.onAnnotationSelected(pins(map).get(pin));
        idle(300);
    }

    /** Runs the main looper with its clock moved on (the callouts show 200 ms after a tap). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the category of that title in the map's category grid, and lets its pins load. */
    static void category(Activity map, String title) throws Exception {
        pick(map, title);
        Screens.settle(1500);
    }

    static void pick(Activity map, String title) {
        Screens.tap(map.findViewById(R.id.category_btn));
        GridView grid = (GridView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((CategoryItem) grid.getItemAtPosition(i)).getTitle().equals(title)) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    /** The map screen's own GPS listeners that the device keeps. */
    static long mapListeners(LocationManager locations) {
        return shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream()
                .filter(listener -> listener.getClass().getName().startsWith(MapActivity.class.getName())).count();
    }

    /** Routes from the tapped pin's callout, by the place picked in the route dialog (0 current location, 1 dropped pin, 2 favourite). */
    static void route(Activity map, int routeButton, int place) throws Exception {
        Screens.tap(map.findViewById(routeButton));
        Screens.settle(500);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(place);
        Screens.settle(500);
    }

    /** A way's end pin tapped away and another place pressed instead: by car too, the way goes there. */
    static void newEndGoesByCarToo(Activity map) throws Exception {
        ((SKAnnotationListener) map).onAnnotationSelected(pins(map).get(pins(map).keySet().stream().filter(id -> id < 300000).max(Integer::compare).get()));
        idle(300);
        ((SKMapTapListener) map).onLongPress(new SKScreenPoint(319, 0));
        Screens.settle(300);
        String toPlace = Screens.texts(map.findViewById(R.id.map_route_km)).toString();
        Screens.tap(map.findViewById(R.id.map_drive_layout));
        Screens.settle(300);
        assertEquals(toPlace, Screens.texts(map.findViewById(R.id.map_route_km)).toString());
    }

    static String routeFigures(Activity map) {
        return Screens.texts(map.findViewById(R.id.map_route_minute)) + " " + Screens.texts(map.findViewById(R.id.map_route_km));
    }

    @Test
    public void offlineMapDownloadGuideCategoryPinsGroupPinAndCalloutsToTheStore() throws Exception {
        Activity city = Screens.openCity(174);
        Screens.tap(city.findViewById(R.id.tab_3_layout));
        Activity first = Screens.open(Screens.nextActivity(2000));
        assertEquals("Download the offline map for this city?", Screens.answerDialog());
        assertTrue(Screens.until(() -> surface(first).getZoomLevel() == 17.5f, 10000));
        DataApplication data = (DataApplication) first.getApplication();
        assertEquals("MAP_001", data.getSKPreinstalledMapCode("Code174"));
        assertEquals("[21.2793, -157.8292]", surface(first).getMapCenter().toString());
        for (String part : new String[] {".skm", ".txg", ".ngi", ".ngi.dat"}) {
            assertEquals("map package MAP_001\nversion 20180129\npart " + part + "\ncity Oahu Island\ncentre 21.2793:-157.8292\n",
                    new String(Files.readAllBytes(new File(TravelDoorConstant.MAP_DOWNLOAD + "MAP_001" + part).toPath())));
        }

        // The five-step guide of a first map.
        String[] steps = {"Current location", "Categories", "Category pins", "Dropped pin", "Favourites"};
        for (String step : steps) {
            assertTrue(Screens.texts(first).contains(step));
            Screens.tap(first.findViewById(R.id.mapguide_bubble_next));
        }
        assertEquals(null, first.findViewById(R.id.mapguide_bubble_next));
        assertEquals(1, data.getShowDialogPolicy("ShowDialogPolicy_newMapRouting"));

        // From the tab again, the first position shows every category's pins: the grill and its bar
        // share a spot (one group pin), the luau is over and the surf shack's end date is unreadable.
        Screens.tap(first.findViewById(R.id.tab_3_layout));
        MapActivity map = (MapActivity) Screens.open(Screens.nextActivity(2000));
        LocationTrackingTest.move(locations(map), LocationTrackingTest.fix(21.2800, -157.8300, 20));
        assertTrue(Screens.until(() -> pins(map).size() > 1, 10000));
        assertEquals("[59, 60, 62, 64, 65, 810, 820, 822, 10768, 10835, 400001]", ids(map));

        category(map, "Gourmet");
        assertEquals("[65, 10768, 400001]", ids(map));
        tap(map, 400001);
        assertTrue(Screens.texts(map).contains("2 spots here"));
        ListView group = (ListView) map.findViewById(R.id.group_listview);
        assertTrue(Screens.until(() -> group.getAdapter() != null, 5000));
        assertEquals(Arrays.asList(Arrays.asList("Waikiki Grill"), Arrays.asList("Grill Terrace Bar")), Screens.rows(group));
        group.performItemClick(null, 1, 1);
        Intent store = Screens.nextActivity(1000);
        assertEquals(StoreWithMapActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(960, store.getIntExtra("LCO_Store_id", 0));

        tap(map, 65);
        assertTrue(Screens.texts(map).contains("Kapahulu Bakery"));
        Screens.tap(map.findViewById(R.id.to_store_layout));
        assertEquals(65, Screens.nextActivity(1000).getIntExtra("LCO_Store_id", 0));

        // A tap on the map as a category's pins come in clears them.
        pick(map, "Gourmet");
        while (Screens.tasksRunning()) {
            Thread.sleep(20);
        }
        map.onSingleTap(new SKScreenPoint(100, 100));
        Screens.settle(500);
        assertEquals("[]", ids(map));

        // Turned, the map screen is made again and leaves no GPS listener of its own behind.
        long listeners = mapListeners(locations(map));
        map.recreate();
        Screens.settle(1000);
        assertEquals(listeners, mapListeners(locations(map)));
    }

    @Test
    public void routesWalkAndCarFromTheCurrentLocationAndADroppedPinAndNavigatesToTheSpot() throws Exception {
        MapActivity map = downloadedMap();
        tap(map, 64);
        assertTrue(Screens.texts(map).contains("Diamond Head"));
        route(map, R.id.map_route_layout, 0);
        assertEquals("[38分 ] [(3.1 km)]", routeFigures(map));
        Screens.tap(map.findViewById(R.id.map_drive_layout));
        Screens.settle(300);
        assertEquals("[4分 ] [(3.1 km)]", routeFigures(map));

        Screens.tap(map.findViewById(R.id.start_navi_layout));
        assertEquals(View.VISIBLE, map.findViewById(R.id.navi_stop_btn).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.routing_info_layout).getVisibility());
        LocationTrackingTest.move(locations(map), LocationTrackingTest.fix(21.2620, -157.8060, 10));
        Screens.settle(300);
        assertEquals(View.GONE, map.findViewById(R.id.navi_stop_btn).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.routing_info_layout).getVisibility());

        // A pin dropped at the screen's corner, routed from to a second one at the other corner:
        // no navigation from there.
        map.onLongPress(new SKScreenPoint(0, 0));
        tap(map, 100001);
        assertTrue(Screens.texts(map).contains("Add to favourites"));
        route(map, R.id.map_pin_route_layout, 1);
        map.onLongPress(new SKScreenPoint(319, 469));
        Screens.settle(300);
        assertEquals("[5分 ] [(0.4 km)]", routeFigures(map));
        assertEquals(View.GONE, map.findViewById(R.id.start_navi_layout).getVisibility());
        newEndGoesByCarToo(map);
        Screens.tap(map.findViewById(R.id.map_route_close_img));
        assertEquals(View.GONE, map.findViewById(R.id.routing_info_layout).getVisibility());
        map.onBackPressed();
        assertEquals(TopActivity.class.getName(), Screens.nextActivity(1000).getComponent().getClassName());
    }

    @Test
    public void aGeofenceLaunchShowsItsSpotAndAStoresMapGoesBackToTheStore() throws Exception {
        Activity city = Screens.openCity(174);
        // The notification of a fence at the grill's spot opens the app on the map.
        Intent launch = city.getPackageManager().getLaunchIntentForPackage(city.getPackageName()).putExtra("geofenceToMap", true)
                .putExtra("appId", "174").putExtra("LCO_Store_id", 61).putExtra("coordinate", "21.2770:-157.8260")
                .putExtra("storeName", "Waikiki Grill");
        Screens.open(launch);
        Intent geofence = Screens.nextActivity(10000);
        MapActivity map = (MapActivity) Screens.open(geofence);
        Screens.answerDialog();
        idle(300);
        assertEquals("[300061]", ids(map));
        assertTrue(Screens.texts(map).contains("2 spots here"));
        map.onBackPressed();
        assertEquals(TopActivity.class.getName(), Screens.nextActivity(1000).getComponent().getClassName());

        // One store at its spot: its callout leads to the store.
        map = (MapActivity) Screens.open(new Intent(geofence).putExtra("LCO_Store_id", 65).putExtra("coordinate", "21.2790:-157.8140")
                .putExtra("storeName", "Kapahulu Bakery"));
        Screens.answerDialog();
        idle(300);
        assertEquals("[300065]", ids(map));
        assertTrue(Screens.texts(map).contains("Kapahulu Bakery"));
        Screens.tap(map.findViewById(R.id.to_store_layout));
        Intent store = Screens.nextActivity(1000);
        assertEquals(65, store.getIntExtra("LCO_Store_id", 0));

        // The store's own map: no tabs, its pin without the way to the store, back to the store.
        Screens.tap(Screens.open(store).findViewById(R.id.store_map_overlay));
        MapActivity storeMap = (MapActivity) Screens.open(Screens.nextActivity(1000));
        Screens.answerDialog();
        idle(300);
        assertEquals("[300065]", ids(storeMap));
        assertEquals(View.GONE, storeMap.findViewById(R.id.driver_info_menu_bottom).getVisibility());
        assertEquals(View.GONE, storeMap.findViewById(R.id.to_store_layout).getVisibility());
        // Routed from a pin dropped there, the store's pin is the way's end.
        storeMap.onLongPress(new SKScreenPoint(0, 0));
        tap(storeMap, 100001);
        route(storeMap, R.id.map_pin_route_layout, 1);
        tap(storeMap, 300065);
        assertEquals(View.VISIBLE, storeMap.findViewById(R.id.routing_info_layout).getVisibility());
        Screens.tap(storeMap.findViewById(R.id.back));
        Intent back = Screens.nextActivity(1000);
        assertEquals(StoreWithMapActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(65, back.getIntExtra("LCO_Store_id", 0));
    }
}
