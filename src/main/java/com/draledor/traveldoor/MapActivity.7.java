package com.draledor.traveldoor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.listview.CategoryItem;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.navigation.SKNavigationSettings;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

/**
 * The map screen loads offline map packages for the current app id and shows category markers and
 * a category popup. It also calculates walking or driving routes and runs turn-by-turn navigation.
 */
public class MapActivity extends BaseActivity implements SensorEventListener,
        PopupGrid.OnItemSelectedListener, SKMapsInitializationListener,
        SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
        SKNavigationListener, SKCurrentPositionListener,
        SKRouteListener, SKMapVersioningListener {

    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * Directory in which the offline map packages are stored.
     */
    String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;

    /**
     * This field is static, so it holds the language of the most recently created instance.
     */
    private static String lang;
    private Intent thisIntent;
    private boolean mapDownloaded = false;
    private DataApplication dataApplication;
    private ProgressDialog loadingDialog;
    private LocationManager locationManager;
    int campaignCategoryId;
    private int appId;
    String[] guideTitles;
    boolean hasBookmarkedStore;
    /**
     * These are the endpoints of the last route, reused when the user switches between walking and
     * driving.
     */
    private SKCoordinate lastStartCoordinate, lastEndCoordinate;

    private DisplayMetrics metrics;

    private ArrayList<String> savedGpsArr;
    public ArrayList<CategoriesBean> parentCatWLatLngList;

    private String cityCode;
    private Context context;
    private SKMapViewHolder mapViewGroup;
    private SKMapSurfaceView mapView;
    int[] bubbleXOffsets;

    private Boolean removeOptionalTour;

    private RelativeLayout default_map_root, routing_info_layout, start_navi_layout;
    private ImageView favorite_image;
    private ImageView route_walk_img, route_drive_img;
    private TextView route_walk_text, route_drive_text;
    private View route_selector_line;
    private LinearLayout map_walk_layout, map_drive_layout;
    private Button navi_stop_btn, category_popup_overlay;
    private ImageView location_btn, map_route_close_img, map_help_image, category_btn;

    /**
     * 0 means walking and 1 driving; the selector animation in onClick handles only these two
     * values.
     */
    private int selectedRoute;
    private boolean navigationShowing;

    private SKPosition currentPosition;
    /**
     * Current step of the location button cycle: 0, 1 or 2.
     */
    private int GPSStatus;
    private boolean finalizeGPSSetting;
    private SKCurrentPositionProvider currentPositionProvider;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_walk_layout:
                if (selectedRoute == 1) {
                    // The selector line slides back from the drive position by its own width, and
                    // setFillAfter keeps it in place after the 200 ms animation. The route is
                    // recalculated on every tap, even when walking is already selected.
                    TranslateAnimation animation = new TranslateAnimation(route_selector_line.getWidth(),0,0,0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }
                route_walk_img.setImageResource(R.drawable.map_walk_selected);
                route_walk_text.setTextColor(ContextCompat.getColor(this,R.color.skyscanner_blue_text));
                route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                route_drive_text.setTextColor(ContextCompat.getColor(this,R.color.map_unselected_black));
                selectedRoute = 0;
                createRouting(selectedRoute, lastStartCoordinate, lastEndCoordinate);
                break;
            case R.id.map_drive_layout:
                if (selectedRoute == 0) {
                    // The selector line slides one width to the right, under the drive tab.
                    TranslateAnimation animation = new TranslateAnimation(0,route_selector_line.getWidth(),0,0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }
                route_walk_img.setImageResource(R.drawable.map_walk_unselected);
                route_walk_text.setTextColor(ContextCompat.getColor(this,R.color.map_unselected_black));
                route_drive_img.setImageResource(R.drawable.map_drive_selected);
                route_drive_text.setTextColor(ContextCompat.getColor(this,R.color.skyscanner_blue_text));
                selectedRoute = 1;
                createRouting(selectedRoute, lastStartCoordinate, lastEndCoordinate);
                break;
            case R.id.start_navi_layout:
                SKNavigationSettings navigationSettings = new SKNavigationSettings();
                //real route navigation
                navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
                navigationSettings.setShowRealGPSPositions(true);
                navigationSettings.setSplitRouteEnabled(true);
                // Only walking switches to pedestrian mode; driving keeps the default mode of
                // SKNavigationSettings.
                if (selectedRoute == 0)
                    navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.PEDESTRIAN);
                SKNavigationManager mapNavigationManager = SKNavigationManager.getInstance();
                mapNavigationManager.setMapView(mapView);
                mapNavigationManager.setNavigationListener(this);
                trackFirebaseAnalyticsEvent("pages_function", "Map", "Navigation");
                mapNavigationManager.startNavigation(navigationSettings);
                // While navigating, the routing, location and category controls are hidden.
                // Keeping the screen on is tied to the stop button view, so it lasts only while
                // that view is shown.
                navigationShowing = true;
                navi_stop_btn.setVisibility(View.VISIBLE);
                navi_stop_btn.setOnClickListener(this);
                map_route_close_img.setVisibility(View.GONE);
                routing_info_layout.setVisibility(View.GONE);
                location_btn.setVisibility(View.GONE);
                category_btn.setVisibility(View.GONE);
                mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
                navi_stop_btn.setKeepScreenOn(true);
                break;
            case R.id.map_route_close_img:
                clearRoutes();
                showAllCategoryMarkers(false);
                break;
            case R.id.navi_stop_btn:
                stopNavigation(false);
                break;
            case R.id.slide_menu:
                super.openSlideMenu(context, false);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.favorite_image:
                startActivity(NextIntent(FavoriteActivity.class));
                break;
            case R.id.map_help_image:
                trackFirebaseAnalyticsEvent("pages_function", "Map", "Guide");
                clearRoutes();
                clearPopupInfoWindow();
                showMapGuide();
                break;
            // The button moves GPSStatus through a cycle. From 0 it goes to 1 after centering on a
            // position. From 1 it goes to 2 and turns on the rotating heading mode and the
            // orientation sensor. From 2 it resets, turns heading off, hides the position marker
            // and animates the bearing back to 0. Branches that break early for permission or a
            // disabled GPS leave both the status and the button drawable unchanged.
            case R.id.location_btn:
                if (GPSStatus == 0) {
                    if (!TravelDoorUtils.canAccessLocation(this)) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            TravelDoorUtils.showMessageOkCancelDialog(context, lang, TravelDoorUtils.getStringWithLan(context, "permission_location_current_", lang), new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, 1001);
                                                  }
                                              }, new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      dialog.dismiss();
                                                  }
                                              }
                            );
                            break;
                        } else {
                            ActivityCompat.requestPermissions(this, TravelDoorConstant.LOCATION_PERMS, 1001);
                            break;
                        }
                    } else {
                        trackFirebaseAnalyticsEvent("pages_function", "Map", "Current location");
                        if (TravelDoorUtils.checkGPSEnabled(locationManager, this, true, lang)) {
                            String otherCurrentLoc = getCurrentLocElseWhere();
                            Log.i("location_btn", "otherCurrentLoc : " + otherCurrentLoc);
                            // The map's own position is preferred, and its coordinates are stored
                            // in dataApplication as strings.
                            if (currentPosition != null && mapView != null) {
                                mapView.getMapSettings().setCurrentPositionShown(true);
                                Log.i("location_btn", "current location from SK currentPosition");
                                mapView.centerOnCurrentPosition(18.0F, true, 1000); //center map according to new location
                                GPSStatus = GPSStatus + 1;
                                mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
                                dataApplication.setGpsLocationLatitude(String.valueOf(currentPosition.getCoordinate().getLatitude()));
                                dataApplication.setGpsLocationLongitude(String.valueOf(currentPosition.getCoordinate().getLongitude()));
                            } else if (otherCurrentLoc.length() > 0) {
                                SKCoordinate coord = null;
                                try {
                                    currentPositionProvider.requestLocationUpdates(true, true, true);
                                    coord = TravelDoorUtils.stringToSKCoord(otherCurrentLoc);
                                    mapView.setPositionAsCurrent(coord, 10, false);
                                    mapView.animateToLocation(coord, 1000);
                                    GPSStatus = GPSStatus + 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(this, TravelDoorUtils.getStringWithLan(this, "skmap_no_current_location_", lang), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            break;
                        }
                    }
                } else if (GPSStatus == 1) {
                    GPSStatus = GPSStatus + 1;
                    mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
                    startOrientationSensor();
                } else {
                    trackFirebaseAnalyticsEvent("pages_function", "Map", "Compass");
                    resetGPSStatus();
                    mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
                    mapView.getMapSettings().setCurrentPositionShown(false);
                    mapView.animateToBearing(0, true, 1000);
                }
                locationBtnDrawable(GPSStatus);
                break;
            case R.id.category_popup_overlay:
                category_popup_overlay.setVisibility(View.GONE);
                category_btn.setBackgroundResource(R.drawable.mcategory_white);
                break;
            case R.id.category_btn:
                trackFirebaseAnalyticsEvent("pages_function", "Map", "Category");
                category_btn.setBackgroundResource(R.drawable.mcatergory_blue);
                category_popup_overlay.setVisibility(View.VISIBLE);
                int len = parentCatWLatLngList.size();
                boolean hasWifiSpots = checkWifiStoreWithLocation();
                final PopupGrid grid = new PopupGrid(this);
                grid.setOnItemSelectedListener(this);
                grid.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        category_popup_overlay.setVisibility(View.GONE);
                        category_btn.setBackgroundResource(R.drawable.mcategory_white);
                    }
                });
                // The "All" entry appears only when there is more than one category, or one
                // category plus Wi-Fi spots. Language code "001" selects the Japanese label and
                // any other code the English one.
                if (len > 1 || (hasWifiSpots && len > 0)) {
                    if (dataApplication.getFlagLan("lan").equals("001"))
                        grid.add(0, getString(R.string.map_popover_alldisplay_jp)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_all, null));
                    else
                        grid.add(0, getString(R.string.map_popover_alldisplay_en)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_all, null));
                }
                // bookmark and wifi entries go after the last category unless it is "Others"
                boolean insertOthers = false;
                for (int i = 0; i < len; i++) {
                    CategoriesBean catItem = parentCatWLatLngList.get(i);
                    // getIdentifier returns 0 for an unknown icon name, which falls through to the
                    // generic icon below. Optional tours without an icon name get the tour package
                    // icon instead.
                    int resId = getResources().getIdentifier(catItem.icon, "drawable", getPackageName());
                    boolean isOptTour = isOptionalTourText(catItem.name);

                    if (isOptTour && (catItem.icon == null || catItem.icon.length() <= 0)) {
                        resId = R.drawable.ca_tour_package;
                    }
                    // An optional tour skipped here also skips the last-index handling below. When
                    // it is the last category, the bookmark and Wi-Fi entries are not added at
                    // all.
                    if (removeOptionalTour && isOptTour) {
                        //omit without adding optional tour
                    } else {
                        if (i == len - 1) {
                            if (catItem.name.equalsIgnoreCase(getResources().getString(R.string.general_others_jp)) || catItem.name.equalsIgnoreCase(getResources().getString(R.string.general_others_en))) {
                                if (hasBookmarkedStore)
                                    grid.add(2, getString(R.string.cat_bookmark_jp)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_bookmark, null));
                                if (hasWifiSpots)
                                    grid.add(1, getString(R.string.cat_wifi)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_wifi, null));
                            } else {
                                insertOthers = true;
                            }
                        }
                        try {
                            CategoryItem categoryItem = grid.add(catItem._id, catItem.name);
                            if (resId != 0) {
                                categoryItem.setIcon(TravelDoorUtils.getDrawable(getResources(), resId, null));
                            } else {
                                categoryItem.setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_others, null));
                            }
                        } catch (Exception e) {
                            System.err.println("error occur: cannot get image for category " + e.getMessage());
                        }
                        if (i == len - 1 && insertOthers) {
                            if (hasBookmarkedStore)
                                grid.add(2, getString(R.string.cat_bookmark_jp)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_bookmark, null));
                            if (hasWifiSpots)
                                grid.add(1, getString(R.string.cat_wifi)).setIcon(TravelDoorUtils.getDrawable(getResources(), R.drawable.ca_wifi, null));
                            insertOthers = false;
                        }
                    }
                }
                grid.show(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library is initialized only when it is not already running. This happens before
        // setContentView inflates the layout that holds the map holder.
        if (!SKMaps.getInstance().isSKMapsInitialized()) {
            String path = TravelDoorConstant.MAP_RES;
            TravelDoorUtils.initializeSKMapLibrary(getApplication(), path, (byte) 1, this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        super.loadController();
        super.changeImageMenu(3);
        super.setSlideMenu(this, false);
        Log.i(TAG, "onCreate");
        context = this;
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        super.changeImageMenu(3);

        // The connectivity mode is picked once, from the network status at creation.
        if (!TravelDoorUtils.checkInternetStatus(this)) {
            SKMaps.getInstance().setConnectivityMode((byte) 2);
        } else {
            SKMaps.getInstance().setConnectivityMode((byte) 1);
        }
        lang = dataApplication.getFlagLan("lan");
        appId = dataApplication.getCurrentAppId("CurrentAppId");
        cityCode = dataApplication.getCityCode("CityCode");
        savedGpsArr = new ArrayList<>();
        metrics = getResources().getDisplayMetrics();
        default_map_root = (RelativeLayout) findViewById(R.id.default_map_root);
        campaignCategoryId = TravelDoorUtils.getSubCategoryId(dataApplication, this, getResources(), null, getResources().getString(R.string.campaign_jp), appId);

        // Without storage access the rest of setup is skipped: no location listener, no offline
        // packages, no map holder listeners and no InitTask. Request code 1000 keeps this result
        // apart from the location request, which uses 1001.
        if (!TravelDoorUtils.canAccessStorage(context)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                TravelDoorUtils.showMessageOkCancelDialog(context, lang, TravelDoorUtils.getStringWithLan(context, "permission_storage_map_res_", lang), new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.GENERAL_PERMS, 1000);
                                      }
                                  }, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  }
                );
            } else {
                ActivityCompat.requestPermissions(this, TravelDoorConstant.GENERAL_PERMS, 1000);
            }
        } else {
            startLocationListener();

            thisIntent = getIntent();
            // When the screen is opened from a geofence, the "app_id" extra replaces the stored
            // app id before the map code lookup. Integer.parseInt throws if the extra is absent or
            // not numeric.
            if (thisIntent.getBooleanExtra("geofenceToMap", false)) {
                appId = Integer.parseInt(thisIntent.getStringExtra("app_id"));
            }
            String mapCode = dataApplication.getSKPreinstalledMapCode("Code" + appId);
            Log.i("MapActivity", "MapCode: " + mapCode);
            String[] codeArr = mapCode.split(",");

            // The code list is comma separated and each code is checked on its own. Every missing
            // package shows the download alert again, and mapDownloaded keeps only the result for
            // the last code. For "A,B" with only B on disk, the alert shows once and mapDownloaded
            // ends up true.
            if (mapCode.length() > 0) {
                for (int i = 0; i < codeArr.length; i++) {
                    if (TravelDoorUtils.offlineMapExist(codeArr[i])) {
                        SKPackageManager.getInstance().addOfflinePackage(mapDownloadPath, codeArr[i]);
                        mapDownloaded = true;
                    } else {
                        Log.i(TAG, "MapCode file does not exist!!!");
                        AlertMapDownload();
                        mapDownloaded = false;
                    }
                }
            } else {
                Log.i(TAG, "MapCode length is empty!!!");
                AlertMapDownload();
                mapDownloaded = false;
            }

            mapViewGroup = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
            // set the map surface listener to this class
            mapViewGroup.setMapSurfaceCreatedListener(this);
            mapViewGroup.setMapTapListener(this);
            mapViewGroup.setMapAnnotationListener(this);
            SKVersioningManager skVersioningManager = SKVersioningManager.getInstance();
            skVersioningManager.setMapVersioningListener(this);

            // The loading dialog is shown only when offline maps are present and the screen was
            // opened from the tab bar, and it cannot be cancelled. finalizeGPSSetting lets the
            // first usable position update dismiss it.
            if (mapDownloaded) {
                if (getIntent().getBooleanExtra("fromTabbar", false)) {
                    finalizeGPSSetting = true;
                    loadingDialog = ProgressDialog.show(this, "", TravelDoorUtils.getStringWithLan(context, "general_loading_", lang), false, false);
                    checkLocation();
                }
            }
            new InitTask().execute("");
        }
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // Positions that arrive before the map surface exists are dropped, not stored, so
        // currentPosition keeps its previous value until the map is ready.
        if (mapView == null) {
            Log.i("", "onCurrentPositionUpdate: mapview is null");
            return;
        }
        TravelDoorUtils.skPositionToString(currentPosition);
        this.currentPosition = currentPosition;
        // Passing the fix to the positioner manager lets the map draw the current position from
        // it.
        SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
        // The loading dialog waits for a fix with both coordinates nonzero. A position with either
        // latitude or longitude exactly 0 never dismisses it.
        if (finalizeGPSSetting && currentPosition.getCoordinate().getLatitude() != 0 && currentPosition.getCoordinate().getLongitude() != 0) {
            Log.i(TAG, "Setting center for the first time @onCurrentPositionUpdate " + currentPosition.getCoordinate().getLatitude() + " : " + currentPosition.getCoordinate().getLongitude());
            dismissLoadingFirstLocation(true);
        }
    }

    @Override
    public void onDestinationReached() {
        // Arrival stops navigation with true, while the stop button passes false.
        stopNavigation(true);
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the activity is torn down. destroySKMaps runs afterwards,
        // and any exception from it is only printed.
        if (currentPositionProvider != null)
            currentPositionProvider.stopLocationUpdates();
        super.onDestroy();

        //shutting down the library while the application is being destroyed
        try {
            SKMaps.getInstance().destroySKMaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {

    }
}
