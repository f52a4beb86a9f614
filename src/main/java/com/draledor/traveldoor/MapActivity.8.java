package com.draledor.traveldoor;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.listview.CategoryItem;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SKToolsAdvicePlayer;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

import org.apache.http.ParseException;

/**
 * Map screen that listens for map SDK callbacks (surface, taps, annotations, routing, navigation,
 * position, versioning), orientation sensor events and category picks from the popup grid.
 */
public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener,
        SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
        SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {

    private static String lang;
    private static final String TAG = MapActivity.class.getSimpleName();
    public HashMap<Integer, CategoriesBean> parentCategoryHashMap;
    public ArrayList<CategoriesBean> parentCatWLatLngList;

    int[] bubbleXOffsets;
    String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;
    private boolean wakeUpFromSleep, mapDownloaded, backToMap, reloadAnnotation, navigationShowing, geofencePin, finalizeGPSSetting;
    private DataApplication dataApplication;

    private ArrayList<SKAnnotation> routeMarkers;
    private HashMap<Integer, SKAnnotation> categoryMarkers;
    private HashMap<Integer, SKAnnotation> groupMarkers;
    private HashMap<Integer, LCO_storeBean> storeBeanHash;
    private HashMap<String, Integer> uniqCatLatLngHash;
    private HashMap<String, String> groupedLatLngHash;
    private HashMap<Integer, String> storeGroupAnnotation;
    private int lastPopupStoreId, lastDisplayCategory, fromStoreId, fromStoreCatId, GPSStatus, selectedRoute,
            nextRouteLocation;
    private int appId;
    private float fromStoreRating;
    private String savePin, fromStoreName = "", multiGeoPin;
    private RelativeLayout default_map_root, routing_info_layout, start_navi_layout;
    private ImageView category_btn, map_route_close_img, slideMenu;
    private TextView map_route_minute, map_route_km;

    private SKCalloutView calloutView;
    private SKMapSurfaceView mapView;
    private SKMapViewHolder mapViewGroup;
    private SKAnnotation storeMarker;
    private Intent thisIntent;
    private Context context;
    private Boolean gpsEnabled;
    private DisplayMetrics metrics;
    private View mapGuideView;

    /**
     * Replaces whatever category is on the map with the chosen one. Items with sub categories load
     * through GenerateCategoryDetailsTask, items 1 and 2 have their own task, and any other item
     * shows every category and resets lastDisplayCategory to 0.
     */
    @Override
    public void onItemSelected(CategoryItem item) {
        category_btn.setBackgroundResource(R.drawable.mcategory_white);
        // Old markers are cleared before the lookup maps below are swapped for new empty ones.
        clearCategoryMarkers(true);
        final int itemId = item.getItemId();

        categoryMarkers = new HashMap<>();
        groupMarkers = new HashMap<>();
        storeBeanHash = new HashMap<>();
        uniqCatLatLngHash = new HashMap<>();
        groupedLatLngHash = new HashMap<>();
        storeGroupAnnotation = new HashMap<>();
        lastDisplayCategory = itemId;
        // A route is cleared only when more than one route marker exists.
        if (routeMarkers != null && routeMarkers.size() > 1)
            clearRoutes();
        // show sub categories if there's any
        boolean hasSubCategory = parentCategoryHashMap.containsKey(itemId) ? true : false;
        if (hasSubCategory)
            new GenerateCategoryDetailsTask(false).execute(itemId, 1);
        else {
            if (itemId == 1)
                new DisplayOtherCatPins(1).execute();
            else if (itemId == 2)
                new DisplayOtherCatPins(2).execute();
            else {
                showAllCategoryMarkers(false);
                lastDisplayCategory = 0;
            }
        }

    }

    @Override
    public void onLibraryAlreadyInitialized() {
    }

    @Override
    public void onLibraryInitialized(boolean arg0) {
    }

    @Override
    public void onLongPress(SKScreenPoint point) {
        // mapView is null until onSurfaceCreated has run, so a long press before then is ignored.
        if (mapView != null)
            addTapMarker(mapView.pointToCoordinate(point), false);
    }

    @Override
    public void onMapVersionSet(int version) {
        Log.e("onMapVersionSet", "NEW VERSION: " + version);

    }

    @Override
    public void onNewVersionDetected(int version) {
        Log.e("onNewVersionDetected", "NEW VERSION: " + version);

    }

    @Override
    public void onNoNewVersionDetected() {
        Log.e("onNoNewVersionDetected", "NO NEW VERSION! ");

    }

    @Override
    public void onOnlineRouteComputationHanging(int arg0) {
        Log.i("", "onOnlineRouteComputationHanging: " + arg0);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapViewGroup != null)
            mapViewGroup.onPause();

        // The orientation sensor runs only when GPSStatus is 2, and onResume checks the same
        // value, so each stop is matched by a start.
        if (GPSStatus == 2)
            stopOrientationSensor();

        // This makes the next onSurfaceCreated rebuild the markers instead of moving back to the
        // saved coordinate, using the intent captured here.
        wakeUpFromSleep = true;
        thisIntent = NextIntent(null);
    }

    @Override
    public void onReRoutingStarted() {
        if (navigationShowing) {
            map_route_close_img.setVisibility(View.GONE);
            routing_info_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Once permission is granted, the activity restarts itself with no transition so the
            // map is built again with the permission in place.
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, MapActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
            case 1001:
                // An empty result array means the request was cancelled, so neither branch runs.
                if (grantResults.length == 0)
                    break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (finalizeGPSSetting)
                        checkGPSEnabledForFirstTime();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dismissLoadingFirstLocation(false);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "OnResume");
        super.onResume();
        if (mapViewGroup != null) {
            // Category markers are queued before the map view itself resumes.
            showAllCategoryMarkers(false);
            mapViewGroup.onResume();
        }
        if (GPSStatus == 2)
            startOrientationSensor();
        Log.i(TAG, "OnResume ended");
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        Log.i("", "onRouteCalculationCompleted: " + routeInfo.toString());
        // 123dp and 55dp are converted to pixels for this screen. At density 2.0 they become 246
        // and 110 px.
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 123, metrics);
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, metrics);
        SKRouteManager.getInstance().zoomToRoute(1f, 0.8f, xOffset, yOffset, 0, 0, 0);
        String currentLocationDirectory = TravelDoorConstant.MAP_RES ;
        SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
        advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
        advisorSettings.setAdvisorConfigPath(currentLocationDirectory + "/Advisor");
        advisorSettings.setResourcePath(currentLocationDirectory + "/Advisor/Languages");
        advisorSettings.setAdvisorVoice("en");
        advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.AUDIO_FILES);
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);

        // Route 0 is drawn in the pedestrian style.
        if (selectedRoute == 0)
            SKRouteManager.getInstance().renderRouteAsPedestrian(routeInfo.getRouteID());

        // The start-navigation row appears only when nextRouteLocation is 0.
        if (nextRouteLocation == 0) {
            findViewById(R.id.navi_divider).setVisibility(View.VISIBLE);
            start_navi_layout.setVisibility(View.VISIBLE);
        } else
            start_navi_layout.setVisibility(View.GONE);

        try {

            // The estimated time is divided by 60 before formatting, so 3600 becomes 60.
            String minuText = TravelDoorUtils.formatDuration(routeInfo.getEstimatedTime() / 60, lang, getResources()) + " ";
            map_route_minute.setText(minuText);
            // Distance is divided by 1000 as a float, so 2345 becomes "2.345" before
            // subStringCustom and the " km" suffix.
            String kMeter = "(" + TravelDoorUtils.subStringCustom("" + (float) routeInfo.getDistance() / 1000) + " km" + ")";
            map_route_km.setText(kMeter);

            if (navigationShowing) {
                map_route_close_img.setVisibility(View.GONE);
                routing_info_layout.setVisibility(View.GONE);
            } else {
                routing_info_layout.setVisibility(View.VISIBLE);
                map_route_close_img.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // backToMap keeps the markers for one route result only, and is reset here.
        if (backToMap)
            backToMap = false;
        else
            clearAllMarkers(false);
    }

    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode routeError) {
        Log.i("", "onRouteCalculationFailed: " + routeError.toString());
        Toast.makeText(MapActivity.this, TravelDoorUtils.getStringWithLan(MapActivity.this, "skmap_cant_route_", MapActivity.lang), Toast.LENGTH_SHORT).show();
        clearRoutes();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first sensor value is passed on as the map heading.
        mapView.reportNewHeading(event.values[0]);

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
        Log.i("", "onServerLikeRouteCalculationCompleted: " + arg0.toString());

    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] arg0, boolean arg1) {
        SKToolsAdvicePlayer.getInstance().playAdvice(arg0, 1);
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String arg0) {

    }

    @Override
    public void onSingleTap(SKScreenPoint paramSKScreenPoint) {
        // A tap first closes an open callout. Only when no callout is showing does it clear the
        // category and drop markers.
        if (calloutView != null) {
            if (calloutView.getVisibility() != View.GONE)
                clearPopupInfoWindow();
            else {
                clearCategoryMarkers(true);
                clearDropMarkers(true);
            }
        }

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] arg0, boolean arg1) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String arg0, boolean arg1) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        int currentAppId = dataApplication.getCurrentAppId("CurrentAppId");
        String city = getResources().getStringArray(R.array.listCityName)[currentAppId - 176];
        trackFirebaseAnalyticsEvent("pages_function", "Map_city", city);
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Navigation is not kept running once the activity stops, and all markers are cleared.
        if (navigationShowing)
            stopNavigation(false);

        clearAllMarkers(true);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapviewHolder) {
        Log.i(TAG, "onSurfaceCreated");
        mapView = ((SKMapViewHolder) skMapviewHolder).getMapSurfaceView();
        ((RelativeLayout) findViewById(R.id.map_background)).setVisibility(View.GONE);
        // The surface can be created again after a pause, so annotations are wiped and every path
        // below draws them fresh.
        mapView.deleteAllAnnotationsAndCustomPOIs();
        boolean reCreateMap = false;
        if (mapDownloaded) {
            mapView.getMapSettings().setCurrentPositionShown(true);
            mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
            // After a pause, thisIntent is the one built in onPause, not the launch intent.
            if (!wakeUpFromSleep)
                thisIntent = getIntent();
            try {
                if (reloadAnnotation) {
                    try {
                        redrawMarkers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Markers are rebuilt when returning from a pause or when the intent asks for
                    // a center or zoom. Otherwise the map moves to the saved coordinate for appId.
                    if (wakeUpFromSleep || thisIntent.hasExtra("MapCenter") || thisIntent.hasExtra("MapZoom")) {
                        reCreateMap = true;
                        reCreateMarkers();
                        wakeUpFromSleep = false;
                    } else {
                        String savedCoord = dataApplication.getSKPreinstalledMapCoord("Coord" + appId);
                        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(savedCoord), 0);
                        // Oahu opens at zoom 17.5. Every other app opens at 16.
                        if (appId == TravelDoorConstant.OAHU_APPID)
                            mapView.setZoom(17.5f);
                        else
                            mapView.setZoom(16f);
                        if (finalizeGPSSetting && !gpsEnabled)
                            dismissLoadingFirstLocation(false);
                    }
                }
            } catch (Exception e) {
                // If anything fails, the map falls back to zoom 0, and reCreateMap stays false so
                // the store branch below can still place its pin.
                reCreateMap = false;
                e.printStackTrace();
                mapView.setZoom(0f);
            }
        } else {
            // Without a downloaded map, a fixed coordinate is shown at zoom 0.
            mapView.animateToLocation(new SKCoordinate(1.306230, 103.844433), 0);
            mapView.setZoom(0);
        }
        // A geofence launch wins over a plain store id. Both are skipped while reloadAnnotation is
        // set.
        if (getIntent().getBooleanExtra("geofenceToMap", false) && !reloadAnnotation) {
            clearAllMarkers(true);

            geofencePin = true;
            multiGeoPin = "";
            String geoPin = getIntent().getStringExtra("coordinate");
            try {
                fromStoreId = getIntent().getIntExtra("LCO_Store_id", 0);
                fromStoreName = getIntent().getStringExtra("storeName");
                // Rating and category stay 0 when the store query finds no row or fails.
                fromStoreRating = 0f;
                fromStoreCatId = 0;

                CreateDatabase createDatabase = null;
                try {
                    createDatabase = new CreateDatabase(context);
                    LCO_storeDAO storeDAO = new LCO_storeDAO(createDatabase.open());

                    Cursor storeCursor = storeDAO.getGeofenceOtherInfo(fromStoreId);

                    if (storeCursor.moveToFirst()) {
                        fromStoreRating = storeCursor.getFloat(0);
                        fromStoreCatId = storeCursor.getInt(1);
                    }
                    storeCursor.close();

                    Cursor totalStore = storeDAO.getTotalStoresWithCoordinate(geoPin);
                    // Ids are collected only when more than one store shares the coordinate.
                    if (totalStore.getCount() > 1 && totalStore.moveToFirst()) {
                        do {
                            multiGeoPin += totalStore.getInt(0) + ",";
                        } while (totalStore.moveToNext());
                        // The trailing comma is dropped, so "3,7," becomes "3,7".
                        multiGeoPin = multiGeoPin.substring(0, multiGeoPin.length() - 1);
                    }
                    totalStore.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (createDatabase != null)
                        createDatabase.close();
                }

                // An empty list means one store, no match, or a failed query, and a single store
                // pin is drawn.
                if (multiGeoPin.equals("")) {
                    getStoreLocation(fromStoreId, fromStoreCatId, geoPin);
                } else {
                    SKCoordinate skCoord = TravelDoorUtils.stringToSKCoord(geoPin);
                    Log.i("geofence", "total store with that pin " + multiGeoPin);
                    onAnnotationSelected(createGroupMarker(skCoord, multiGeoPin, false));
                    mapView.animateToZoomLevel(16);
                    mapView.animateToLocation(skCoord, 100);
                    mapView.addAnnotation(storeMarker, SKAnimationSettings.ANIMATION_POP_OUT);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent().getIntExtra("LCO_Store_id", 0) != 0 && !reloadAnnotation) {

            // When markers were just rebuilt from a pause or an intent center or zoom, the store
            // pin is not cleared and added again.
            if (!reCreateMap) {
                clearAllMarkers(true);

                try {
                    fromStoreId = getIntent().getIntExtra("LCO_Store_id", 0);
                    fromStoreName = getIntent().getStringExtra("storeName");
                    fromStoreRating = getIntent().getFloatExtra("rating", 0f);
                    fromStoreCatId = getIntent().getIntExtra("category_id", 0);
                    String abc = getIntent().getStringExtra("coordinate");
                    getStoreLocation(fromStoreId, fromStoreCatId, abc);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The guide shows while the policy value is 0. Any earlier guide view is removed first
            // so two never stack.
            if (dataApplication.getShowDialogPolicy("ShowDialogPolicy_newMapRouting") == 0) {
                try {
                    if (mapGuideView != null)
                        default_map_root.removeView(mapGuideView);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                showMapGuide();
            }

        }
        // reloadAnnotation applies to one surface creation only.
        if (reloadAnnotation)
            reloadAnnotation = false;
    }

    @Override
    public void onTunnelEvent(boolean arg0) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState navigationState) {

    }

    @Override
    public void onVersionFileDownloadTimeout() {

    }

    @Override
    public void onViaPointReached(int arg0) {

    }

    @Override
    public void onVisualAdviceChanged(boolean arg0, boolean arg1, SKNavigationState arg2) {

    }

    /**
     * Turns a yyyy-MM-dd string into yyyy_MM_dd. Returns null when the text does not parse.
     */
    public String parseStartDateFormat(String value) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy_MM_dd");
        String inputDateStr = value;
        Date date = null;
        String outputDateStr = null;
        try {
            date = inputFormat.parse(inputDateStr);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return outputDateStr;
    }

    /**
     * Sends the last tapped point as "latitude:longitude", for example 1.5 and 103.8 become
     * "1.5:103.8".
     */
    public void savePin() {
        SKCoordinate dropPin = getLastTabCoordinate();
        Intent i = NextIntent(AddFavoriteSpotActivity.class);
        i.putExtra("geoPoint", dropPin.getLatitude() + ":" + dropPin.getLongitude());
        startActivity(i);
    }

    public void setNoTabbarView() {
        ((RelativeLayout) findViewById(R.id.driver_info_menu_bottom)).setVisibility(View.GONE);
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);
        slideMenu.setVisibility(View.GONE);
    }

    /**
     * For grouped pins, the pin amount is the number of ids in the stored list, so "12,15,30"
     * gives 3.
     */
    public void setWalkRoute() {
        // ids above 400000 belong to grouped pins
        if (lastPopupStoreId > 400000)
            showNextRoutingOption(0, R.drawable.pin_multiple, getLastTabCoordinate(), storeGroupAnnotation.get(lastPopupStoreId).split(",").length);
        else
            showNextRoutingOption(0, getLastDrawableId(), getLastTabCoordinate(), 1);
    }

    public void showAllCategoryMarkers(boolean clearNClick) {
        if (parentCatWLatLngList != null) {
            int parentCatWLatLngSize = parentCatWLatLngList.size();
            for (int j = 0; j < parentCatWLatLngSize; j++) {
                int catId = parentCatWLatLngList.get(j).get_id();
                // Only the last category's task gets 1 as its second argument, as the single task
                // in onItemSelected does. Every earlier one gets 0.
                if (j >= parentCatWLatLngSize - 1) {
                    new GenerateCategoryDetailsTask(clearNClick).execute(catId, 1);
                } else {
                    new GenerateCategoryDetailsTask(clearNClick).execute(catId, 0);
                }
            }
        }
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so at most one of
     * these dialogs shows. The back stack entry lets Back dismiss it.
     */
    public void showDialogFragment(DialogFragment theDialogFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment f = getFragmentManager().findFragmentByTag("dialog");
        if (f != null)
            ft.remove(f);
        ft.addToBackStack("dialog");

        theDialogFragment.show(ft, "dialog");
    }

    public void showNextRoutingOption(int routingOption, int multiPinId, SKCoordinate geoPoint, int pinAmount) {
        MapActivityDialog addFavFrag = new MapActivityDialog(isCurrentLocationAvailable(), TravelDoorUtils.hasFavPin(this, appId),
                routingOption, multiPinId, geoPoint, pinAmount);
        showDialogFragment(addFavFrag);
    }
}
