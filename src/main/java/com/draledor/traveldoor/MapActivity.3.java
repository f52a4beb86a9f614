package com.draledor.traveldoor;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jaldevik.portal.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener, SKMapsInitializationListener,
        SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener, SKNavigationListener, SKCurrentPositionListener,
        SKRouteListener, SKMapVersioningListener {
    private final static String TAG = MapActivity.class.getSimpleName();
    public HashMap<Integer, CategoriesBean> parentCategoryHashMap;
    int[] bubbleXOffsets, categoryIconResIds;
    private Context context;
    private SKMapSurfaceView mapView;
    private DisplayMetrics metrics;
    private boolean justMapView = false;
    private String fromStoreName = "";
    private int fromStoreId = 0, fromStoreCatId = 0;
    private Intent thisIntent;
    private float fromStoreRating = 0.0f;
    private SKCoordinate latLngFromFav;
    private int GPSStatus, selectedRoute, nextRouteLocation, lastDisplayCategory;
    private ArrayList<SKAnnotation> dropMarkers, routeMarkers;
    private HashMap<Integer, SKAnnotation> categoryMarkers, groupMarkers;
    private boolean backToMap, geofencePin;
    private HashMap<Integer, LCO_storeBean> storeBeanHash;
    private HashMap<String, Integer> uniqCatLatLngHash;
    private HashMap<String, String> groupedLatLngHash;
    private HashMap<Integer, String> storeGroupAnnotation;
    private TextView group_route_text, route_walk_text, route_drive_text;
    private String mapRoute;
    private ImageView location_btn, route_walk_img, route_drive_img;
    private View route_selector_line; //View to be used with the animation property
    private SKAnnotation storeMarker;
    private boolean isSmallResPhone;
    private LinearLayout group_route_layout;
    private ArrayList<String> latLngStringList;
    private LocationManager locationManager;


    private void initMultiStoreCallOut() {
        Log.i(TAG, "initMultiStoreCallOut");
        group_route_text.setText(mapRoute);
        // Tapping the grouped-route bar always starts a walking route.
        group_route_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWalkRoute();
            }
        });
    }

    /**
     * Check if the Text is Optional Tour.
     */
    private boolean isOptionalTourText(String text) {
        // Matches either language's label, ignoring case. A null text throws.
        boolean isOptionalTourText = false;

        if (text.equalsIgnoreCase(getResources().getString(R.string.top_optional_tour_jp)) ||
                text.equalsIgnoreCase(getResources().getString(R.string.top_optional_tour_en)))
            isOptionalTourText = true;
        return isOptionalTourText;
    }

    /**
     * 0 shows the white button. 1 shows blue and any other value shows the compass, but both
     * change only while a location manager exists. Always returns true.
     */
    private boolean locationBtnDrawable(int drawableType) {
        switch (drawableType) {
            case 0:
                location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_white_ripple, null));
                break;
            default: {
                if (locationManager != null) {
                    if (drawableType == 1)
                        location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_blue_ripple,null));
                    else {
                        location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_compass_ripple,null));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds map state (store pin, centre, zoom, drop pins, category pins, route) from the
     * extras of thisIntent.
     */
    private void reCreateMarkers() {
        backToMap = true;
        // A single-store restore happens only when a non-zero store id was passed.
        if (thisIntent.getIntExtra("fromStoreId", 0) != 0) {//Single Store call
            try {
                justMapView = getIntent().getBooleanExtra("justMapView", false);
                geofencePin = getIntent().getBooleanExtra("geofencePin", false);
                if (justMapView) {
                    setNoTabbarView();
                }
                fromStoreId = getIntent().getIntExtra("fromStoreId", 0);
                fromStoreName = getIntent().getStringExtra("fromStoreName");
                fromStoreRating = getIntent().getFloatExtra("fromStoreRating", 0.0f);
                fromStoreCatId = getIntent().getIntExtra("fromStoreCatId", 0);
                if (fromStoreId != 0) {
                    getStoreLocation(fromStoreId, fromStoreCatId, getIntent().getStringExtra("coordinate"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String center = thisIntent.getStringExtra("MapCenter");
        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(center), 0);
        // Zoom defaults to 16 when no zoom was saved.
        mapView.setZoom(thisIntent.getFloatExtra("MapZoom", 16.0f));
        if (thisIntent.hasExtra("DropMarkers")) {
            try {
                createDropMarkerView();
                // Both lists are created together and appended together, keeping one coordinate
                // string per drop marker at the same index.
                if (dropMarkers == null) {
                    dropMarkers = new ArrayList<>();
                    latLngStringList = new ArrayList<>();
                }
                String markers = thisIntent.getStringExtra("DropMarkers");
                Log.i("test", "dropMarkersString " + markers);
                JSONArray splitDropMarker = new JSONArray(markers);
                //If the Call to Re-draw the markers is received during routing, draw only routing markers
                if (thisIntent.getBooleanExtra("forRouting", false)) {
                    int drawable = R.drawable.map_drop_pin;
                    try {
                        if (isSmallResPhone) {
                            drawable = R.drawable.pin_small_drop;
                        }

                        if (routeMarkers == null) {
                            routeMarkers = new ArrayList<>();
                        }
                        // The previous coordinate arrives as bracketed text, so "[35.6,139.7]"
                        // becomes {"35.6", "139.7"}. Only the first two values are read.
                        String[] prevCoord = thisIntent.getStringExtra("prevCoord").replaceAll("\\[|\\]", "").split(",");

                        SKCoordinate startCoord = new SKCoordinate(Double.parseDouble(prevCoord[0]), Double.parseDouble(prevCoord[1]));
                        SKAnnotation routeMarker = createRouteMarker(startCoord, thisIntent.getIntExtra("prevDrawable", drawable), thisIntent.getIntExtra("prevNoOfStore", 0));
                        routeMarkers.add(routeMarker);
                        mapView.addAnnotation(routeMarker, SKAnimationSettings.ANIMATION_NONE);

                        // The last drop marker is the routing destination
                        JSONArray lastCoord = splitDropMarker.getJSONArray(splitDropMarker.length() - 1);
                        SKCoordinate coord = new SKCoordinate(lastCoord.getDouble(0), lastCoord.getDouble(1));
                        routeMarker = createRouteMarker(coord, drawable, 0);
                        routeMarkers.add(routeMarker);
                        mapView.addAnnotation(routeMarker, SKAnimationSettings.ANIMATION_NONE);

                        int routing = 0; //Walking route by default
                        int nextRouteLocPoint = 2;

                        selectedRoute = routing;
                        nextRouteLocation = nextRouteLocPoint;
                        // Cleared before routing starts so the routing callbacks do not treat this
                        // as a return to the map.
                        backToMap = false;
                        createRouting(routing, startCoord, coord);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("test", "splitDropMarker length" + splitDropMarker.length());
                int i = 0;
                // Each entry is parsed on its own, so one malformed coordinate is skipped without
                // losing the rest.
                while (i < splitDropMarker.length()) {
                    try {
                        JSONArray prevCoord = splitDropMarker.getJSONArray(i);
                        SKCoordinate coord = new SKCoordinate(prevCoord.getDouble(0), prevCoord.getDouble(1));
                        SKAnnotation dropMarker = createDropMarker(coord);
                        latLngStringList.add(coord.toString());
                        dropMarkers.add(dropMarker);
                        mapView.addAnnotation(dropMarker, SKAnimationSettings.ANIMATION_NONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (thisIntent.hasExtra("CategoryMarkers")) {
            // Read from getIntent() with -1 as the fallback. A negative value means there is no
            // category to restore.
            lastDisplayCategory = getIntent().getIntExtra("CategoryMarkers", -1);
            Log.i("test", "reCreateMarkers: lastDisplayCategory "+lastDisplayCategory);
            if(lastDisplayCategory >=0){
                if (parentCategoryHashMap == null) {
                    getParentCategoryInfo(context);
                }
                // Existing category pins are cleared before the lookup maps are replaced, so no
                // stale annotation outlives its map entry.
                clearCategoryMarkers(true);
                categoryMarkers = new HashMap<>();
                groupMarkers = new HashMap<>();
                storeBeanHash = new HashMap<>();
                uniqCatLatLngHash = new HashMap<>();
                groupedLatLngHash = new HashMap<>();
                storeGroupAnnotation = new HashMap<>();
                // Parent-category ids are checked first, so 1 and 2 reach the other-category pins
                // only when they are not parent ids. Any unknown id falls back to all categories
                // and is recorded as 0.
                if (parentCategoryHashMap.containsKey(lastDisplayCategory)) {
                    new GenerateCategoryDetailsTask(false).execute(lastDisplayCategory, 1);
                } else if (lastDisplayCategory == 1) {
                    new DisplayOtherCatPins(1).execute();
                } else if (lastDisplayCategory == 2) {
                    new DisplayOtherCatPins(2).execute();
                } else {
                    showAllCategoryMarkers(false);
                    lastDisplayCategory = 0;
                }
            }
        }
        // Each entry needs "LatLng" and "PinResource", and "noOfStore" defaults to 0 when absent.
        // Entry 0 is the route start and entry 1 the end. Later entries are drawn as pins but play
        // no part in routing.
        if (thisIntent.hasExtra("RouteMarkers")) {
            try {
                if (routeMarkers == null) {
                    routeMarkers = new ArrayList<>();
                }
                SKAnnotation markOnMap;
                String routeMarker = thisIntent.getStringExtra("RouteMarkers");
                JSONArray splitDropMarker = new JSONArray(routeMarker);
                SKCoordinate startPoint = null, endPoint = null, coord;
                int i = 0;
                while (i < splitDropMarker.length()) {
                    try {
                        JSONObject jsonObject = splitDropMarker.getJSONObject(i);
                        JSONArray latLng = jsonObject.getJSONArray("LatLng");
                        coord = new SKCoordinate(latLng.getDouble(0), latLng.getDouble(1));
                        if (i == 0)
                            startPoint = coord;
                        else if (i == 1)
                            endPoint = coord;
                        int noOfStore = 0;
                        try {
                            noOfStore = jsonObject.getInt("noOfStore");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        markOnMap = createRouteMarker(coord, jsonObject.getInt("PinResource"), noOfStore);
                        routeMarkers.add(markOnMap);
                        mapView.addAnnotation(markOnMap, SKAnimationSettings.ANIMATION_NONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    i++;
                }
                // Routing is rebuilt only if both of the first two entries parsed. A bad entry 0
                // or 1 leaves its point null and skips routing.
                if (splitDropMarker.length() >= 2 && startPoint != null && endPoint != null) {
                    // Without these extras the values already held by the activity are kept.
                    if (thisIntent.hasExtra("SelectedRoute")) {
                        selectedRoute = thisIntent.getIntExtra("SelectedRoute", -1);
                    }
                    if (thisIntent.hasExtra("NextRouteLocation")) {
                        nextRouteLocation = thisIntent.getIntExtra("NextRouteLocation", -1);
                    }

                    // Route mode 1 selects the drive tab. The selector line slides right by its
                    // own width. Before layout its width is 0, so half the screen minus 20dp is
                    // used instead: on a 1080px screen at density 3, (1080 - 60) / 2 = 510px. A
                    // 10ms animation with fillAfter keeps the line parked there.
                    if (selectedRoute == 1) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float pixels = route_selector_line.getWidth();
                        if (pixels == 0) {
                            pixels = (metrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics)) / 2f;
                        }
                        TranslateAnimation animation = new TranslateAnimation(0, pixels, 0, 0);
                        animation.setDuration(10);
                        animation.setFillAfter(true);
                        route_selector_line.startAnimation(animation);

                        route_walk_img.setImageResource(R.drawable.map_walk_unselected);
                        route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));

                        route_drive_img.setImageResource(R.drawable.map_drive_selected);
                        route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));

                        route_selector_line = (View) findViewById(R.id.route_selector_line);
                    } else {
                        route_walk_img.setImageResource(R.drawable.map_walk_selected);
                        route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));

                        route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                        route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
                    }
                    createRouting(selectedRoute, startPoint, endPoint);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } else {
            // backToMap stays true whenever route markers were restored. Only a restore without
            // them clears it here.
            backToMap = false;
        }
    }

    /**
     * Re-adds every tracked annotation after the map surface is recreated. Each one is deleted by
     * id first so it is not added twice.
     */
    private void redrawMarkers() {
        Log.i(TAG, "redrawMarkers");
        SKAnnotation markOnMap;
        if (dropMarkers != null) {
            int i = 0;
            while (i < dropMarkers.size()) {
                try {
                    // Remove previous marker as the new one needs to be re-added
                    mapView.deleteAnnotation(dropMarkers.get(i).getUniqueID());
                    mapView.addAnnotation(dropMarkers.get(i), SKAnimationSettings.ANIMATION_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        if (categoryMarkers != null) {
            Iterator<Map.Entry<Integer, SKAnnotation>> iterator = categoryMarkers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SKAnnotation> pairs = iterator.next();
                try {
                    // Category marker keys are used directly as annotation ids.
                    mapView.deleteAnnotation(pairs.getKey());
                    mapView.addAnnotation(pairs.getValue(), SKAnimationSettings.ANIMATION_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (storeMarker != null) {
            mapView.addAnnotation(storeMarker, SKAnimationSettings.ANIMATION_NONE);
        }
        if (routeMarkers != null) {
            int i = 0;
            while (i < routeMarkers.size()) {
                try {
                    markOnMap = routeMarkers.get(i);
                    // Remove previous marker as the new one needs to be re-added
                    mapView.deleteAnnotation(markOnMap.getUniqueID());
                    mapView.addAnnotation(routeMarkers.get(i), SKAnimationSettings.ANIMATION_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        } else if (storeMarker != null) {
            onAnnotationSelected(storeMarker);
            mapView.animateToZoomLevel(16f);
            mapView.animateToLocation(storeMarker.getLocation(), 100);
        }
        if (latLngFromFav != null) {
            createDropMarkerView();
            if (dropMarkers == null) {
                dropMarkers = new ArrayList<>();
                latLngStringList = new ArrayList<>();
            }
            SKAnnotation dropMarker = createDropMarker(latLngFromFav);
            latLngStringList.add(latLngFromFav.toString());
            dropMarkers.add(dropMarker);
            mapView.animateToLocation(latLngFromFav, 0);
            mapView.addAnnotation(dropMarker, SKAnimationSettings.ANIMATION_POP_OUT);
            // Cleared so the favourite's pin is added only once, not on every redraw.
            latLngFromFav = null;
        }
    }

    /**
     * GPS status 0 goes with stopping the orientation sensor.
     */
    private void resetGPSStatus() {
        GPSStatus = 0;
        stopOrientationSensor();
    }

    /**
     * Records the route mode and the next route point, closes any open popup, then adds the pin.
     * It is brought to the front so it sits above overlapping pins.
     */
    private void setRoutingValue(int routing,int nextRouteLocPoint, int pinResource, SKCoordinate tempPoint,int noOfStore) {
        SKAnnotation markOnMap;
        selectedRoute = routing;
        nextRouteLocation = nextRouteLocPoint;
        clearPopupInfoWindow();
        markOnMap = createRouteMarker(tempPoint, pinResource, noOfStore);
        if (routeMarkers == null) {
            routeMarkers = new ArrayList<>();
        }
        routeMarkers.add(markOnMap);
        mapView.addAnnotation(markOnMap, SKAnimationSettings.ANIMATION_NONE);
        mapView.bringToFrontAnnotationWithID(markOnMap.getUniqueID());
    }

}
