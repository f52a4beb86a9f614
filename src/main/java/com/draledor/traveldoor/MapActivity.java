package com.draledor.traveldoor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.bean.MapStoreBean;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import jp.co.jaldevik.portal.R;

/**
 * Map screen that draws category, grouped-store, dropped and route pins on an SKMaps surface. Pin
 * unique IDs are split into ranges by the MINIMUM_* constants so the kind of pin can be told from
 * its ID alone.
 */
public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener, SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener, SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {

    private final static String TAG = MapActivity.class.getSimpleName();

    /**
     * Values for lastDisplayCategory. -1 means nothing is shown, and dismissLoadingFirstLocation
     * sets DISPLAYALL after drawing every category.
     */
    private static final int DISPLAYALL = 0;
    private static final int BOOKMARK = 2;
    private static final int WIFI = 1;

    private final int GPS_NONE = 0;
    private final int GPS_LOCATION = 1;
    private final int GPS_COMPASS = 2;
    private int GPSStatus = GPS_NONE;

    /**
     * Dropped pins take IDs from 100000 up. clearDropMarkers resets this counter when it removes
     * all markers.
     */
    private int lastDropId = 100000;
    private static final int MINIMUM_DROP_ID = 100000;
    /**
     * Route pins are numbered from 200000, single-store group pins are 300000 plus the store ID,
     * and multi-store pins are numbered from 400000. A store ID of 100000 or more would reach into
     * the multi-store range.
     */
    private static final int MINIMUM_ROUTE_ID = 200000;
    private static final int MINIMUM_JUSTSTORE_ID = 300000;
    private static final int MINIMUM_MULTI_ID = 400000;
    private int lastRoutingId = MINIMUM_ROUTE_ID;
    /**
     * Pixel height used for pin offsets. Every pin is shifted by half of it, so 128 gives 64.
     */
    private int annotationHeight = 128;
    private boolean isSmallResPhone = false;
    private SKAnnotation dropAnnotationDrawable;
    private SKAnnotation catAnnotationDrawable;
    private SKAnnotation storeMarker;
    private SKAnnotation lastClickPopup;
    private static String lang;


    private Context context;

    private RelativeLayout default_map_root;
    private RelativeLayout pinRelativeView;
    private ImageView pinImageView;
    private TextView pin_count_text;
    private SKAnnotationView annotationView;
    private ImageView map_help_image;
    private ImageView category_btn;
    private ImageView location_btn;
    private RelativeLayout start_navi_layout;
    private ImageView favorite_image;
    private TextView map_title;
    private ImageView slideMenu;
    private TextView map_store_name;
    private RatingBar map_info_rating;
    private RelativeLayout to_store_layout;
    private TextView add_pin_text;
    private TextView map_route_text;
    private TextView map_start_navi_text;
    private Button navi_stop_btn;

    private RelativeLayout group_list_layout;
    private ProgressBar group_list_loading;
    private RelativeLayout group_title_layout;
    private ProgressBar group_title_loading;
    private TextView group_title_text;
    private LinearLayout group_route_layout;
    private TextView group_route_text;
    private LinearLayout map_pin_route_layout;
    private TextView map_pin_route_text;

    //SLD MapView
    private SKMapSurfaceView mapView;
    private SKMapViewHolder mapViewGroup;
    private SKCalloutView calloutView;
    private View dropPopupView, catPopupView, groupPopupView;
    private HashMap<Integer, SKAnnotation> categoryMarkers;

    private ArrayList<SKAnnotation> dropMarkers, routeMarkers;
    private HashMap<Integer, SKAnnotation> groupMarkers;

    private ProgressDialog loadingDialog, catPd;
    private Intent thisIntent;

    private LocationManager locationManager;
    private float annotationOffset;

    int[] bubbleYOffsets;
    int[] bubbleXOffsets;
    int[] categoryIconResIds;
    private DataApplication dataApplication;
    private DisplayMetrics metrics;

    private ArrayList<String> latLngStringList;
    private ArrayList<String> savedGpsArr;

    private SKCoordinate lastStartCoordinate, lastEndCoordinate;
    private ArrayList<String> routeStringList;

    private ListView group_listview;

    private MultiStorePinAdapter multiStorePinAdapter;
    private int groupAvailableHeight;
    private int groupPinVaribleHeight;
    private SKScreenPoint groupPinScreenPoint;

    private HashMap<String, String> groupedLatLngHash;
    private HashMap<Integer, String> storeGroupAnnotation;
    private HashMap<Integer, LCO_storeBean> storeBeanHash;
    private HashMap<String, Integer> uniqCatLatLngHash;

    public ArrayList<CategoriesBean> parentCatList, parentCatWLatLngList;
    public HashMap<Integer, CategoriesBean> parentCategoryHashMap;
    public HashMap<Integer, Integer> childParentCatHashMap;
    private String cityCode, savePin;
    /**
     * -1 means no category is currently displayed. clearCategoryMarkers always restores it.
     */
    private int lastPopupStoreId, lastDisplayCategory = -1;
    private ArrayList<MapStoreBean> lastGroupedLcoStoreList;
    private int lastMultiPinId = MINIMUM_MULTI_ID;

    private Boolean removeOptionalTour = false;
    private boolean backToMap = false;
    private boolean reloadAnnotation = false;
    private boolean navigationShowing = false;
    private boolean finalizeGPSSetting = false;
    private Boolean gpsEnabled = null;
    private String mapRoute;

    private LinearLayout map_drive_layout, map_walk_layout;
    private TextView route_drive_text, route_walk_text, map_route_km, map_route_minute;
    private ImageView route_drive_img, route_walk_img, map_route_close_img;
    private View route_selector_line;
    private LinearLayout map_route_layout;
    private SKPosition currentPosition;
    private SKCurrentPositionProvider currentPositionProvider;
    private RelativeLayout routing_info_layout;

    private static final int ROUTE_WALK = 0;
    private static final int ROUTE_DRIVE = 1;
    private static final int ROUTE_NONE = -1;
    private int selectedRoute = ROUTE_NONE;

    String[] guideTitles;
    String[] guideMessages;
    private RelativeLayout.LayoutParams mapGuideLayoutParam;
    private View mapGuideView;
    private ImageView mapguide_selector0, mapguide_selector1, mapguide_selector2, mapguide_selector3, mapguide_selector4,
            mapguide_triangle_bottom, mapguide_triangle_top,
            mapguide_location_btn, mapguide_category_btn, mapguide_favorite_image, mapguide_drop_pin_front, mapguide_cat_pin_front;
    private TextView mapguide_bubble_title, mapguide_bubble_message, mapguide_bubble_next, mapguide_bubble_back;
    private RelativeLayout mapguide_bubble_layout, mapguide_bubble_content;

    private boolean wakeUpFromSleep = false;
    private int appId;
    String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;
    private boolean mapDownloaded = false;

    private int guideNo = 0;
    private int previousGuideNo = 0;
    private boolean moveGuide = false;

    private static final int REQUEST_CODE_MAP_TO_STORE = 33;
    private static final int REQUEST_CODE_MAP_TO_GPS_SETTING = 35;
    private SKCoordinate latLngFromFav;
    private boolean justMapView = false;
    private String fromStoreName = "";
    private int fromStoreId = 0;
    private float fromStoreRating = 0.0f;
    private int fromStoreCatId = 0;
    private static final int REQUEST_CODE_SHOW_FAV = 31, REQUEST_CODE_ROUTE_TO_FAV = 32, REQUEST_CODE_MAP_TO_ADD_FAV = 34;
    private Timer firstGpsTimer; // when system fail to find first gps
    boolean hasBookmarkedStore = false;
    private final static int NEXT_ROUTE_LOCATION_CURRENT = 0;
    private final static int NEXT_ROUTE_LOCATION_DROPPIN = 1;
    private final static int NEXT_ROUTE_LOCATION_FAV = 2;
    private final static int NEXT_ROUTE_LOCATION_NONE = -1;
    private int nextRouteLocation = NEXT_ROUTE_LOCATION_NONE;
    private boolean geofencePin = false;
    private String multiGeoPin = "";
    private SKAnnotationView dropMarkerView;
    private Button category_popup_overlay;
    int selectedIndex = -1;

    /**
     * If location access is already granted, the GPS check runs. Otherwise the permission is
     * requested under request code 1001, either straight away or after an OK/Cancel explanation
     * dialog. Cancel only closes the dialog. The result is always null.
     */
    private Boolean checkLocation() {
        if (TravelDoorUtils.canAccessLocation(this)) { //if location allowed
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            checkGPSEnabledForFirstTime();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                TravelDoorUtils.showMessageOkCancelDialog(context, lang,
                        TravelDoorUtils.getStringWithLan(context, "permission_location_current_", lang), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, 1001);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, 1001);
            }
        }
        return null;
    }

    /**
     * Runs once location access exists. If GPS is off, a dialog asks the user to turn it on. If
     * GPS is on, position updates start.
     */
    private void checkGPSEnabledForFirstTime() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsOnOff = false;
        // A failing provider query leaves gpsOnOff false, so it is handled the same as GPS being
        // switched off.
        try {
            gpsOnOff = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gpsOnOff) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            dialog.setTitle(getResources().getString(R.string.start_gps_alert_title));
            // The dialog cannot be cancelled, so the user has to pick allow or disallow. That
            // choice decides whether the first-location loading ends.
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.start_gps_alert_msg)); // message
            dialog.setPositiveButton(context.getResources().getString(R.string.start_gps_alert_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result returns through onActivityResult with
                    // REQUEST_CODE_MAP_TO_GPS_SETTING, so the GPS state can be checked again after
                    // the settings screen closes.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MAP_TO_GPS_SETTING);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.start_gps_alert_disallow), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mapView != null) {
                        dismissLoadingFirstLocation(false);
                    } else {
                        // the map is not ready yet, so wait a little before dismissing
                        Handler handler = new Handler();
                        // 4500 ms gives the map surface time to be created before the markers are
                        // drawn.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingFirstLocation(false);
                            }
                        }, 4500);
                    }
                }
            });

            dialog.show(); // display the dialog

        } else {
            startLocationListener();
        }
        // The dialog does not block, so this records the provider state at check time, not the
        // user's answer.
        gpsEnabled = gpsOnOff;
    }

    private boolean checkOptionalTourInOEMApps() {
        String appPackage = getApplicationContext().getPackageName();
        return TravelDoorUtils.hideOptionalTour(appPackage);
    }

    // shows the "tap to remove pin" hint only once
    private void checkRemoveGuide() {
        // The flag is cleared right after the toast, so the hint appears only on the first call.
        if (dataApplication.getGuideDisplay("MapTapToRemovePin")) {
            Toast.makeText(this, TravelDoorUtils.getStringWithLan(this, "mapguide_remove_pin_", lang), Toast.LENGTH_LONG).show();
            dataApplication.setGuideDisplay("MapTapToRemovePin", false);
        }
    }

    /**
     * Category and drop markers are always removed. Route markers and the current route are
     * removed only when includeRoutes is true.
     */
    private void clearAllMarkers(boolean includeRoutes) {
        clearPopupInfoWindow();
        clearDropMarkers(true);
        clearCategoryMarkers(true);
        if (includeRoutes) {
            clearRoutes();
        }
    }

    /**
     * Removes category and group pins from the map. With removeAllMarkers false, the maps are kept
     * so the same pins can be added again. With true, every lookup map is dropped to null, and
     * later code rebuilds them on demand.
     */
    private void clearCategoryMarkers(boolean removeAllMarkers) {
        clearPopupInfoWindow();
        if (categoryMarkers != null) {
            try {
                Iterator<SKAnnotation> it = categoryMarkers.values().iterator();
                while (it.hasNext()) {
                    SKAnnotation currentMarker = it.next();
                    mapView.deleteAnnotation(currentMarker.getUniqueID());
                }
                // Group pins are deleted in this same pass because they share the category
                // display.
                Iterator<SKAnnotation> git = groupMarkers.values().iterator();
                while (git.hasNext()) {
                    SKAnnotation currentMarker = git.next();
                    mapView.deleteAnnotation(currentMarker.getUniqueID());
                }
                if (removeAllMarkers) {
                    categoryMarkers.clear();
                    categoryMarkers = null;
                    groupMarkers.clear();
                    groupMarkers = null;
                    if (storeBeanHash != null) {
                        storeBeanHash.clear();
                        storeBeanHash = null;
                    }
                    if (uniqCatLatLngHash != null) {
                        uniqCatLatLngHash.clear();
                        uniqCatLatLngHash = null;
                    }
                    if (groupedLatLngHash != null) {
                        groupedLatLngHash.clear();
                        groupedLatLngHash = null;
                    }
                    if (storeGroupAnnotation != null) {
                        storeGroupAnnotation.clear();
                        storeGroupAnnotation = null;
                    }
                }
                // Runs even when the maps are kept, so the next multi-store pin again gets 400001.
                lastMultiPinId = MINIMUM_MULTI_ID;
                lastDisplayCategory = -1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes dropped pins from the map. With removeAllMarkers true, the list, the saved
     * coordinates and the ID counter are reset as well.
     */
    private void clearDropMarkers(boolean removeAllMarkers) {
        if (dropMarkers != null) {
            try {
                for (int i = 0; i < dropMarkers.size(); i++) {
                    mapView.deleteAnnotation(dropMarkers.get(i).getUniqueID());
                }
                if (removeAllMarkers) {
                    dropMarkers.clear();
                    dropMarkers = null;
                    latLngStringList = null;
                    lastDropId = MINIMUM_DROP_ID;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void clearPopupInfoWindow() {
        if (calloutView != null) {
            calloutView.setVisibility(View.GONE);
        }
    }

    /**
     * Route pins and the route state are reset only when route markers exist. The current route in
     * SKRouteManager is cleared in every case, and a failure there is only logged.
     */
    private void clearRoutes() {
        if (routeMarkers != null) {
            for (int i = 0; i < routeMarkers.size(); i++) {
                mapView.deleteAnnotation(routeMarkers.get(i).getUniqueID());
            }
            routeMarkers.clear();
            routeStringList.clear();
            routeMarkers = null;
            routeStringList = null;
            routing_info_layout.setVisibility(View.GONE);

            map_route_close_img.setVisibility(View.GONE);
            // If drive was selected, the selector line slides back from its own width to 0 over
            // 200 ms, and walk is shown as selected again.
            if (selectedRoute == ROUTE_DRIVE) {
                TranslateAnimation crossLineDrive = new TranslateAnimation(route_selector_line.getWidth(), 0, 0, 0);
                crossLineDrive.setDuration(200);
                crossLineDrive.setFillAfter(true);
                route_selector_line.startAnimation(crossLineDrive);

                route_walk_img.setImageResource(R.drawable.map_walk_selected);
                route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
                route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
            }
            selectedRoute = ROUTE_NONE;
            nextRouteLocation = NEXT_ROUTE_LOCATION_NONE;
            lastStartCoordinate = null;
            lastEndCoordinate = null;
        }
        try {
            SKRouteManager.getInstance().clearCurrentRoute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The icon resource ID also serves as the annotation's unique ID. The result is stored in
     * catAnnotationDrawable, so each call replaces the previous one there.
     */
    private SKAnnotation createCategoryMarker(SKCoordinate coordinate, int catugoryIconResourceID, SKAnnotationView annotationView) {
        catAnnotationDrawable = new SKAnnotation(catugoryIconResourceID);
        catAnnotationDrawable.setLocation(coordinate);
        // Pins stay hidden below zoom level 2.
        catAnnotationDrawable.setMinimumZoomLevel(2);
        catAnnotationDrawable.setOffset(new SKScreenPoint(0, annotationHeight / 2));
        catAnnotationDrawable.setAnnotationView(annotationView);
        return catAnnotationDrawable;
    }

    /**
     * storeIds is a comma-separated list, and the pin shows how many entries it holds. For
     * example, "12,15,20" shows 3. An empty string still splits into one entry and shows 1.
     */
    private SKAnnotation createGroupMarker(SKCoordinate coordinate, String storeIds, boolean multiStore) {
        String totalStore = "";
        String[] idArr = storeIds.split(",");
        totalStore = "" + idArr.length;
        Log.i("createGroupMarker", "total " + totalStore + " withID " + fromStoreId);
        annotationView = new SKAnnotationView();
        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin_category_view, null, false);
        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
        pinImageView.setImageResource(R.drawable.pin_multiple);
        annotationView.setView(pinRelativeView);
        pin_count_text = (TextView) pinRelativeView.findViewById(R.id.pin_count_text);
        pin_count_text.setText(totalStore);
        int multiId = -1;
        // Multi-store pins take the next free ID, so the first one after a reset is 400001.
        // Single-store pins use fixed IDs, so store 42 always gets 300042.
        if (multiStore) { // get ID for new multiStore
            lastMultiPinId++;
            multiId = lastMultiPinId;
        } else { // get ID from the store itself
            multiId = MINIMUM_JUSTSTORE_ID + fromStoreId;
        }
        SKAnnotation singleGroup = new SKAnnotation(multiId);
        singleGroup.setLocation(coordinate);
        singleGroup.setMinimumZoomLevel(2);
        singleGroup.setOffset(new SKScreenPoint(0, annotationHeight / 2));
        singleGroup.setAnnotationView(annotationView);
        if (groupMarkers == null) {
            groupMarkers = new HashMap<>();
        }
        if (storeGroupAnnotation == null) {
            storeGroupAnnotation = new HashMap<Integer, String>();
        }
        // Both maps are keyed by the pin ID, so the store IDs can be looked up when the pin is
        // tapped. A repeated single-store ID replaces the earlier entry.
        if (multiStore) {
            storeGroupAnnotation.put(lastMultiPinId, storeIds);
            groupMarkers.put(lastMultiPinId, singleGroup);
        } else {
            storeGroupAnnotation.put(multiId, storeIds);
            groupMarkers.put(multiId, singleGroup);
        }
        // Only single-store pins are added to the map here. Multi-store pins are returned for the
        // caller to add.
        if (!multiStore) {
            mapView.addAnnotation(singleGroup, SKAnimationSettings.ANIMATION_POP_OUT);
        }

        return singleGroup;
    }

    /**
     * Builds a route pin from the pin layout. noOfStore decides whether a count badge is shown.
     */
    private SKAnnotation createRouteMarker(SKCoordinate coordinate, int pinResourceID, int noOfStore) {
        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin_category_view, null, false);
        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
        pinImageView.setImageResource(pinResourceID); // change to the new Pin
        pin_count_text = (TextView) pinRelativeView.findViewById(R.id.pin_count_text);
        // A count of 1 or less hides the badge, so only groups of two or more show a number.
        if (noOfStore > 1) { // display if more than 1
            pin_count_text.setText(Integer.toString(noOfStore));
            pin_count_text.setVisibility(View.VISIBLE);
        } else {
            pin_count_text.setVisibility(View.GONE);
        }
        SKAnnotationView annotationView = new SKAnnotationView();
        annotationView.setView(pinRelativeView);
        // Route IDs start at 200001, one higher for each pin.
        lastRoutingId++;
        SKAnnotation annotations = new SKAnnotation(lastRoutingId);
        annotations.setLocation(coordinate);
        annotations.setMinimumZoomLevel(2);
        annotations.setOffset(new SKScreenPoint(0, (annotationHeight / 2)));
        annotations.setAnnotationView(annotationView);
        if (routeStringList == null) {
            routeStringList = new ArrayList<>();
        }
        // A text record of every route pin (position, icon and store count) is kept in
        // routeStringList alongside the annotations.
        String saveLatLngPin = "{LatLng:" + coordinate.toString() + ", PinResource:" + pinResourceID + ", noOfStore:" + noOfStore + "}";
        routeStringList.add(saveLatLngPin);
        return annotations;
    }

    /**
     * Ends the wait for the first location fix. All category pins are redrawn, the first-GPS timer
     * is stopped, and the loading dialog is closed.
     */
    private void dismissLoadingFirstLocation(boolean openSuggestCategory) {
        // The category list with locations is built lazily. If it is still null afterwards, no
        // pins are drawn.
        if (parentCatWLatLngList == null) {
            filterParentCatWLocation();
        }
        if (parentCatWLatLngList != null) {
            clearCategoryMarkers(true);
            showAllCategoryMarkers(openSuggestCategory);
        }
        lastDisplayCategory = DISPLAYALL;
        finalizeGPSSetting = false;
        if (firstGpsTimer != null) {
            Log.i("dismissLoadingFirst", "dismiss gpsLoadingTimer");
            firstGpsTimer.cancel();
            firstGpsTimer = null;
        }
        // The dialog is dismissed and released only when it is showing. A hidden dialog keeps its
        // reference.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

}
