/*
 * Shows a city's stores on an offline map as category pins, grouped pins, dropped pins and routing
 * pins, lets the user route to them on foot or by car and start turn-by-turn navigation, and
 * downloads the city's map package when it is not installed. Pins are told apart only by
 * annotation id band: bare store ids for category pins, 100001 up for dropped pins, 200001 up for
 * routing pins, 300000 plus the store id for a store shown on its own, and 400001 up for grouped
 * pins. onAnnotationSelected, getLastDrawableId and toStore each dispatch on those bands. Category
 * pins are built in AsyncTasks that share lookup maps and pin views with the UI thread under the
 * activity's lock. NextIntent writes the map center, zoom, pins and route into intent extras, and
 * reCreateMarkers replays them when the map surface is created again. Location comes from
 * SKCurrentPositionProvider, and a 12-second timer together with finalizeGPSSetting ends the
 * first-location loading dialog.
 */
package com.draledor.traveldoor;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.bean.MapStoreBean;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.listview.CategoryItem;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DataBaseUtils;
import com.draledor.traveldoor.utils.MapDestinationDialog;
import com.draledor.traveldoor.utils.SKToolsAdvicePlayer;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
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
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.navigation.SKNavigationSettings;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.packages.SKPackageURLInfo;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteSettings;
import com.zentatec.ngx.trail.SKTrailSettings;
import com.zentatec.ngx.util.SKGeoUtils;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, position, routing, navigation, annotation, versioning and sensor listener
 * interfaces itself, so every map library callback arrives in this one activity and works on the
 * same fields.
 */
public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener, SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener, SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {

    private final static String TAG = MapActivity.class.getSimpleName();

    /**
     * Item ids of the category popup's fixed entries: 0 shows all categories, 1 the stores with
     * wifi and 2 the bookmarked stores. onItemSelected and reCreateMarkers test
     * parentCategoryHashMap first, so a real parent category with id 1 or 2 would win over these
     * entries.
     */
    private static final int DISPLAYALL = 0;
    private static final int BOOKMARK = 2;
    private static final int WIFI = 1;

    /**
     * States of the location button, cycled by its clicks: GPS_NONE, then GPS_LOCATION (map
     * centred on the user), then GPS_COMPASS (map rotated by the orientation sensor), then back to
     * GPS_NONE. The values must stay consecutive because onClick advances with GPSStatus + 1.
     */
    private final int GPS_NONE = 0;
    private final int GPS_LOCATION = 1;
    private final int GPS_COMPASS = 2;
    private int GPSStatus = GPS_NONE;

    /**
     * Id of the latest drop pin. createDropMarker resets it to MINIMUM_DROP_ID before every
     * increment, so every drop pin gets the id 100001.
     */
    private int lastDropId = MINIMUM_DROP_ID;
    /**
     * Annotation id bands: drop pins above 100000, routing pins above 200000, a store shown on its
     * own at 300000 plus its store id, grouped pins above 400000. Category pins use the bare store
     * id, so store ids have to stay below 100000 or onAnnotationSelected would read them as drop
     * or routing pins.
     */
    private static final int MINIMUM_DROP_ID = 100000;
    private static final int MINIMUM_ROUTE_ID = 200000;
    private static final int MINIMUM_JUSTSTORE_ID = 300000;
    private static final int MINIMUM_MULTI_ID = 400000;
    /**
     * Counter for routing pin ids; createRouteMarker increments it before use, so the first
     * routing pin is 200001.
     */
    private int lastRoutingId = MINIMUM_ROUTE_ID;
    /**
     * Pin height in pixels. InitTask replaces the 128 default with 64 dp at the screen density,
     * and every pin is offset by half of it.
     */
    private int annotationHeight = 128;
    /**
     * When true, the pin_small_ drawables are used for every kind of pin instead of the normal
     * ones.
     */
    private boolean isSmallResPhone = false;
    private SKAnnotation dropAnnotationDrawable;
    private SKAnnotation catAnnotationDrawable;
    private SKAnnotation storeMarker;
    /**
     * The annotation last selected; savePin and setWalkRoute read its location through
     * getLastTabCoordinate.
     */
    private SKAnnotation lastClickPopup;
    private static String lang; // device language code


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
	/**
	 * Reference to map object
	 */
    private SKMapSurfaceView mapView;
    private SKMapViewHolder mapViewGroup;
    private SKCalloutView calloutView;
    /**
     * Callout bodies swapped into calloutView: dropPopupView for drop pins, catPopupView for
     * single stores and groupPopupView for grouped pins. InitTask inflates all three.
     */
    private View dropPopupView, catPopupView, groupPopupView;
    /**
     * Category pins keyed by store id, filled by GenerateCategoryDetailsTask and
     * getAnnotationHash. A pin is removed again when a second store at the same coordinate turns
     * it into a group.
     */
    private HashMap<Integer, SKAnnotation> categoryMarkers;

    /**
     * Drop pins and routing pins in the order they were added; routeMarkers index 0 is the route
     * start and index 1 its destination.
     */
    private ArrayList<SKAnnotation> dropMarkers, routeMarkers;
    /**
     * Grouped pins keyed by their annotation id, 400001 and up, or 300000 plus a store id for a
     * geofence store that shares its coordinate.
     */
    private HashMap<Integer, SKAnnotation> groupMarkers;

    /**
     * loadingDialog covers the wait for a first location; catPd is one dialog shared by all
     * category tasks and dismissed by the task that draws.
     */
    private ProgressDialog loadingDialog, catPd;
    /**
     * Intent whose extras describe the map state to restore. onCreate sets it to the launch intent
     * and onPause replaces it with the NextIntent(null) snapshot.
     */
    private Intent thisIntent;

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * How far above its pin the callout is drawn: annotationHeight minus 20 dp, set in InitTask.
     */
    private float annotationOffset;

    /**
     * Pixel positions of the map guide bubble and its arrow for each step, computed by
     * showMapGuide for the current screen and read by updateDrawable.
     */
    int[] bubbleYOffsets;
    int[] bubbleXOffsets;
    int[] triangleXOffsets;
    private DataApplication dataApplication;
    private DisplayMetrics metrics;

    /**
     * Drop pin coordinates as SKCoordinate strings, parallel to dropMarkers. NextIntent writes its
     * toString() as the DropMarkers extra, which reCreateMarkers parses as a JSON array of
     * two-number arrays.
     */
    private ArrayList<String> latLngStringList;
    /**
     * GPS points waiting to be posted; PostDataGPSToServerSync clears it after a successful
     * upload.
     */
    private ArrayList<String> savedGpsArr;

    /**
     * Endpoints of the route now shown; the walk and drive tabs recalculate between them.
     * createRouting only sets them while one is null, so switching mode keeps the original pair.
     */
    private SKCoordinate lastStartCoordinate, lastEndCoordinate;
    /**
     * One text entry per routing pin, parallel to routeMarkers, in a form reCreateMarkers parses
     * back as JSON objects.
     */
    private ArrayList<String> routeStringList;

    private ListView group_listview;

    private MultiStorePinAdapter multiStorePinAdapter;
    /**
     * Pixel height of one group list row and the most height the list may take;
     * onAnnotationSelected multiplies the first by the store count and caps the result with the
     * second.
     */
    private int groupAvailableHeight;
    private int groupPinVaribleHeight;
    /**
     * Screen point, centred horizontally and 160 dp above the bottom, to which a tapped group pin
     * is moved so its popup has room above it.
     */
    private SKScreenPoint groupPinScreenPoint;

    /**
     * Same-coordinate grouping state: groupedLatLngHash maps a coordinate string to a
     * comma-separated list of store ids, uniqCatLatLngHash maps a coordinate held by only one
     * store to that store's id, and storeGroupAnnotation maps a group pin's annotation id to its
     * id list.
     */
    private HashMap<String, String> groupedLatLngHash;
    private HashMap<Integer, String> storeGroupAnnotation;
    /**
     * Store beans keyed by store id, used to fill the single-store callout and to pick the
     * drawable for a routing pin.
     */
    private HashMap<Integer, LCO_storeBean> storeBeanHash;
    private HashMap<String, Integer> uniqCatLatLngHash;

    /**
     * Parent categories of the app, and the subset that has at least one store with a location;
     * filterParentCatWLocation fills both and the category popup lists the second.
     */
    public ArrayList<CategoriesBean> parentCatList, parentCatWLatLngList;
    public HashMap<Integer, CategoriesBean> parentCategoryHashMap;
    /**
     * Child category id to parent category id, loaded lazily by getChildParentCatRelation;
     * categories whose parent is 0 are not in it.
     */
    public HashMap<Integer, Integer> childParentCatHashMap;
    private String cityCode, savePin;
    /**
     * lastPopupStoreId is the annotation id of the last selected pin. lastDisplayCategory is the
     * popup item last shown, -1 meaning none, and NextIntent passes it on as CategoryMarkers.
     */
    private int lastPopupStoreId, lastDisplayCategory = -1;
    /**
     * Stores listed in the open group popup; its row click handler reads them by position.
     */
    private ArrayList<MapStoreBean> lastGroupedLcoStoreList;
    /**
     * Counter for group pin ids, reset to 400000 whenever category pins are cleared.
     */
    private int lastMultiPinId = MINIMUM_MULTI_ID;

    /**
     * True when hideOptionalTour reports that this app package hides the optional tour category in
     * the popup.
     */
    private Boolean removeOptionalTour = false;
    /**
     * Set while reCreateMarkers rebuilds a saved route, so the next onRouteCalculationCompleted
     * keeps the other pins instead of clearing them.
     */
    private boolean backToMap = false;
    /**
     * Set by onActivityResult so the next onSurfaceCreated redraws the existing pin objects rather
     * than rebuilding them from intent extras.
     */
    private boolean reloadAnnotation = false;
    /**
     * True between starting turn-by-turn navigation and stopNavigation; back, onStop and
     * re-routing all check it.
     */
    private boolean navigationShowing = false;
    /**
     * True while the loading dialog waits for a first location. A valid position, the 12-second
     * timer, a refused GPS prompt or a denied permission end the wait through
     * dismissLoadingFirstLocation.
     */
    private boolean finalizeGPSSetting = false;
    /**
     * Result of the first GPS provider check; null until checkGPSEnabledForFirstTime or
     * startLocationListener sets it.
     */
    private Boolean gpsEnabled = null;
    private String mapRoute;

    private LinearLayout map_drive_layout, map_walk_layout;
    private TextView route_drive_text, route_walk_text, map_route_km, map_route_minute;
    private ImageView route_drive_img, route_walk_img, map_route_close_img;
    private View route_selector_line; //View to be used with the animation property
    private LinearLayout map_route_layout;
    /**
     * Latest position from SKCurrentPositionProvider; null until the first update arrives.
     */
    private SKPosition currentPosition;
    private SKCurrentPositionProvider currentPositionProvider;
    private RelativeLayout routing_info_layout;

    private static final int ROUTE_WALK = 0;
    private static final int ROUTE_DRIVE = 1;
    private static final int ROUTE_NONE = -1;
    /**
     * Mode of the current route, ROUTE_WALK or ROUTE_DRIVE, and ROUTE_NONE when there is no route.
     */
    private int selectedRoute = ROUTE_NONE;

    String[] guideTitles;
    String[] guideMessages;
    private RelativeLayout.LayoutParams mapGuideLayoutParam;
    // Mapguide related variables and views
    private View mapGuideView;
    private ImageView mapguide_selector0, mapguide_selector1, mapguide_selector2, mapguide_selector3, mapguide_selector4,
            mapguide_triangle_bottom, mapguide_triangle_top,
            mapguide_location_btn, mapguide_category_btn, mapguide_favorite_image, mapguide_drop_pin_front, mapguide_cat_pin_front;
    private TextView mapguide_bubble_title, mapguide_bubble_message, mapguide_bubble_next, mapguide_bubble_back;
    private RelativeLayout mapguide_bubble_layout, mapguide_bubble_content;

    /**
     * Set in onPause so onSurfaceCreated restores the snapshot NextIntent(null) took, instead of
     * rereading the launch intent.
     */
    private boolean wakeUpFromSleep = false;
    /**
     * Current app id from DataApplication. It scopes every category and store query and the
     * package keys Code<appId> and Coord<appId>.
     */
    private int appId;
    /**
     * Directory in which the offline map packages are stored.
     */
    String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;
	//Map download variables
    private boolean mapDownloaded = false;

    /**
     * Guide step being shown (0 to 4, where 5 closes the guide) and the step shown before it,
     * which updateDrawable uses to pick the transition.
     */
    private int guideNo = 0;
    private int previousGuideNo = 0;
    /**
     * Set when the bubble is narrower than the screen, so updateDrawable may slide it sideways
     * between steps.
     */
    private boolean moveGuide = false;

    private static final int REQUEST_CODE_MAP_TO_STORE = 33;
    private static final int REQUEST_CODE_MAP_TO_GPS_SETTING = 35;
    /**
     * Favorite spot picked on the favorites screen; redrawMarkers turns it into a drop pin and
     * then clears it.
     */
    private SKCoordinate latLngFromFav;
    /**
     * True when the map was opened for one store without the tab bar; back then returns to the
     * store screen instead of the top screen.
     */
    private boolean justMapView = false;
    private String fromStoreName = "";
    private int fromStoreId = 0;
    private float fromStoreRating = 0.0f;
    private int fromStoreCatId = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult matches REQUEST_CODE_MAP_TO_STORE
     * by its value 33.
     */
    private static final int REQUEST_CODE_SHOW_FAV = 31, REQUEST_CODE_ROUTE_TO_FAV = 32, REQUEST_CODE_MAP_TO_ADD_FAV = 34;
    private Timer firstGpsTimer; // when system fail to find first gps
    /**
     * Set as a side effect of checkWifiStoreWithLocation; the category popup reads it right after
     * that call.
     */
    boolean hasBookmarkedStore = false;
    /**
     * Source of the second routing point once the first routing pin is placed: the current
     * position, a tap on the map or on a pin, or the favorites screen.
     */
    private final static int NEXT_ROUTE_LOCATION_CURRENT = 0;
    private final static int NEXT_ROUTE_LOCATION_DROPPIN = 1;
    private final static int NEXT_ROUTE_LOCATION_FAV = 2;
    private final static int NEXT_ROUTE_LOCATION_NONE = -1;
    private int nextRouteLocation = NEXT_ROUTE_LOCATION_NONE;
    /**
     * geofencePin marks a store opened from a geofence; multiGeoPin holds the comma-separated ids
     * of all stores at that coordinate when there is more than one and is empty otherwise.
     */
    private boolean geofencePin = false;
    private String multiGeoPin = "";
    /**
     * Shared view for drop pins, rebuilt by createDropMarkerView before each createDropMarker
     * call.
     */
    private SKAnnotationView dropMarkerView;
    private Button category_popup_overlay;
    int selectedIndex = -1;

    /**
     * With location access, makes sure locationManager exists and runs the first GPS check.
     * Without it, when shouldShowRequestPermissionRationale is false an OK/cancel dialog is shown
     * whose OK requests the permissions; otherwise they are requested directly, and
     * onRequestPermissionsResult continues. The Boolean result is always null and the one caller
     * ignores it.
     */
    private Boolean checkLocation() {
        if (TravelDoorUtils.canAccessLocation(this)) { //if location allowed
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            checkGPSEnabledForFirstTime();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                TravelDoorUtils.showMessageOkCancelDialog(context, lang,
                        TravelDoorUtils.getStringWithLan(context, "permission_location_current_", lang), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
            }
        }
        return null;
    }

    /**
     * Checks the GPS provider once. When it is off, a non-cancelable dialog either opens the
     * location settings screen, answered in onActivityResult as REQUEST_CODE_MAP_TO_GPS_SETTING,
     * or ends the loading wait. When it is on, location updates start at once. Either way
     * gpsEnabled records the answer, which onSurfaceCreated reads.
     */
    private void checkGPSEnabledForFirstTime() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsOnOff = false;
        // An exception from the provider check leaves gpsOnOff false, so the dialog is shown.
        try {
            gpsOnOff = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gpsOnOff) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            dialog.setTitle(getResources().getString(R.string.start_gps_alert_title));
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.start_gps_alert_msg)); // message
            dialog.setPositiveButton(context.getResources().getString(R.string.start_gps_alert_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MAP_TO_GPS_SETTING);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.start_gps_alert_disallow), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismissLoadingFirstLocation draws category pins on mapView, so when the
                    // surface does not exist yet the call waits 4.5 seconds for onSurfaceCreated
                    // to set it.
                    if (mapView != null) {
                        dismissLoadingFirstLocation(false);
                    } else {
                        // the map is not ready yet, so wait a little before dismissing
                        Handler handler = new Handler();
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
        // Recorded after the branch, so the dialog case stores false even if the user turns GPS on
        // from the settings screen.
        gpsEnabled = gpsOnOff;
    }

    /**
     * Asks TravelDoorUtils.hideOptionalTour about this package; setupMap keeps the answer in
     * removeOptionalTour.
     */
    private boolean checkOptionalTourInOEMApps() {
        String appPackage = getApplicationContext().getPackageName();
        return TravelDoorUtils.hideOptionalTour(appPackage);
    }

    // shows the "tap to remove pin" hint only once
    private void checkRemoveGuide() {
        // The flag is cleared after the first toast, so later drop pins and category loads show no
        // hint.
        if (dataApplication.getGuideDisplay("MapTapToRemovePin")) {
            Toast.makeText(this, TravelDoorUtils.getStringWithLan(this, "mapguide_remove_pin_", lang), Toast.LENGTH_LONG).show();
            dataApplication.setGuideDisplay("MapTapToRemovePin", false);
        }
    }

    /**
     * Hides the callout and removes drop and category pins with their lookup state; routes are
     * removed too only when includeRoutes is true, as in onStop.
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
     * Deletes every category and group pin from the map. With removeAllMarkers the maps and lookup
     * tables are set to null, so callers that add pins afterwards must create them again, as
     * onItemSelected and reCreateMarkers do. It is synchronized with the category task's building
     * block, which writes the same maps.
     */
    private synchronized void clearCategoryMarkers(boolean removeAllMarkers) {
        clearPopupInfoWindow();
        if (categoryMarkers != null) {
            try {
                Iterator<SKAnnotation> it = categoryMarkers.values().iterator();
                while (it.hasNext()) {
                    SKAnnotation currentMarker = it.next();
                    mapView.deleteAnnotation(currentMarker.getUniqueID());
                }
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
                // The group id counter and shown category are reset even when the maps are kept,
                // so the next group pin is 400001 again.
                lastMultiPinId = MINIMUM_MULTI_ID;
                lastDisplayCategory = -1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes drop pins from the map. With removeAllMarkers the list, the coordinate strings and
     * the id counter go too; without it the list and strings are kept, which is how
     * createDropMarker calls it before adding another pin.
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

    /**
     * Hides the callout; the pins stay on the map.
     */
    private void clearPopupInfoWindow() {
        if (calloutView != null) {
            calloutView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the routing pins, hides the route panel, moves the walk/drive selector back to walk
     * and forgets the route mode, next-point source and endpoints. The current route in
     * SKRouteManager is cleared even when there were no routing pins.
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
            // The selector line moves back only when drive was selected, because walk is its
            // resting position.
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
     * The int argument becomes the annotation's unique id, not a drawable: callers pass a store
     * id, or 300000 plus one for a lone store pin. The pin shows from zoom level 2, is offset by
     * half the pin height, and is also kept in catAnnotationDrawable.
     */
    private SKAnnotation createCategoryMarker(SKCoordinate coordinate, int catugoryIconResourceID, SKAnnotationView annotationView) {
        catAnnotationDrawable = new SKAnnotation(catugoryIconResourceID);
        catAnnotationDrawable.setLocation(coordinate);
        catAnnotationDrawable.setMinimumZoomLevel(2);
        catAnnotationDrawable.setOffset(new SKScreenPoint(0, annotationHeight / 2));
        catAnnotationDrawable.setAnnotationView(annotationView);
        return catAnnotationDrawable;
    }

    /**
     * Builds a group pin whose badge counts the ids in storeIds, e.g. "5,9,12" shows 3. With
     * multiStore the id is the next value above 400000 and the pin is only registered, leaving
     * addCategoryMarkers to draw it; without it the id is 300000 plus fromStoreId, as for a
     * geofence store, and the pin is drawn at once. storeGroupAnnotation keeps the id list under
     * the same id so a tap can load the stores.
     */
    private synchronized SKAnnotation createGroupMarker(SKCoordinate coordinate, String storeIds, boolean multiStore) {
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
        if (multiStore) {
            storeGroupAnnotation.put(lastMultiPinId, storeIds);
            groupMarkers.put(lastMultiPinId, singleGroup);
        } else {
            storeGroupAnnotation.put(multiId, storeIds);
            groupMarkers.put(multiId, singleGroup);
        }
        if (!multiStore) {
            mapView.addAnnotation(singleGroup, SKAnimationSettings.ANIMATION_POP_OUT);
        }

        return singleGroup;
    }

    /**
     * Builds a routing pin with the next id above 200000 and the given drawable; the count badge
     * appears only for more than one store. It appends {LatLng:..., PinResource:...,
     * noOfStore:...} to routeStringList, which NextIntent saves and reCreateMarkers parses back,
     * so the two lists must change together. The caller adds the pin to routeMarkers and to the
     * map.
     */
    private synchronized SKAnnotation createRouteMarker(SKCoordinate coordinate, int pinResourceID, int noOfStore) {
        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin_category_view, null, false);
        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
        pinImageView.setImageResource(pinResourceID); // change to the new Pin
        pin_count_text = (TextView) pinRelativeView.findViewById(R.id.pin_count_text);
        if (noOfStore > 1) { // display if more than 1
            pin_count_text.setText(Integer.toString(noOfStore));
            pin_count_text.setVisibility(View.VISIBLE);
        } else {
            pin_count_text.setVisibility(View.GONE);
        }
        SKAnnotationView annotationView = new SKAnnotationView();
        annotationView.setView(pinRelativeView);
        lastRoutingId++;
        SKAnnotation annotations = new SKAnnotation(lastRoutingId);
        annotations.setLocation(coordinate);
        annotations.setMinimumZoomLevel(2);
        annotations.setOffset(new SKScreenPoint(0, (annotationHeight / 2)));
        annotations.setAnnotationView(annotationView);
        if (routeStringList == null) {
            routeStringList = new ArrayList<>();
        }
        String saveLatLngPin = "{LatLng:" + coordinate.toString() + ", PinResource:" + pinResourceID + ", noOfStore:" + noOfStore + "}";
        routeStringList.add(saveLatLngPin);
        return annotations;
    }

    /**
     * Ends the wait for a first location: shows all category pins (with openSuggestCategory the
     * tasks also look for a store within 1 km of the current position), marks DISPLAYALL, clears
     * finalizeGPSSetting so later fixes do nothing more, and cancels the 12-second timer and the
     * loading dialog.
     */
    private void dismissLoadingFirstLocation(boolean openSuggestCategory) {
        // The category lists are built here when setupMap has not run yet, since
        // showAllCategoryMarkers reads them.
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
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
	int[] e;
	
	
	/**
	 * Shows one store on its own: a pin with id 300000 plus store_id, its callout opened through
	 * onAnnotationSelected, then the map zoomed to 16 and moved onto it before the pin is added.
	 */
	private synchronized void displayStorePin(int resourceId, SKCoordinate coord, int store_id) {

		pinRelativeView = (RelativeLayout) ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin_category_view, null, false);

		pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
		pinImageView.setImageResource(resourceId);
		annotationView = new SKAnnotationView();
		annotationView.setView(pinRelativeView);
		// Category pins use ids offset by 300000
		storeMarker = createCategoryMarker(coord, MINIMUM_JUSTSTORE_ID + store_id, annotationView);
		onAnnotationSelected(storeMarker);

		mapView.animateToZoomLevel(16);
		
		mapView.animateToLocation(coord, 100);
		
		mapView.addAnnotation(storeMarker, SKAnimationSettings.ANIMATION_POP_OUT);
	}
	
	/**
	 * Draws the pin for store gAPIId. When a category id and a "lat:lng" string are both given,
	 * the pin is drawn from them directly; otherwise the store row is read, with column 7 as its
	 * category and the coordinate split on ':'. A store id of 0 does nothing and a missing row
	 * draws nothing.
	 */
	private void getStoreLocation(int gAPIId, int catId, String skCoordinate){
		if(gAPIId != 0){
			SKCoordinate latLngFromParam = null;
			// An empty coordinate string leaves latLngFromParam null and takes the database path.
			if (skCoordinate.length()>0) latLngFromParam  = TravelDoorUtils.stringToSKCoord(skCoordinate);
			if(catId != 0 && latLngFromParam != null){
				int drawableID = getDrawableFromCatId(catId);
				displayStorePin(drawableID,latLngFromParam,gAPIId);
			}else{
				CreateDatabase helper = new CreateDatabase(MapActivity.this);
				try {
					SQLiteDatabase db = helper.open();
					LCO_storeDAO lcoStore = new LCO_storeDAO(db);
					Cursor allLcoStoreCursor = lcoStore.getExistLCO_StoreById(gAPIId);
					List<LCO_storeBean> lcoStoreList = DataBaseUtils.getLCO_StoreByCategory_id(allLcoStoreCursor);
					if (allLcoStoreCursor.moveToFirst()) {
						LCO_storeBean temp = lcoStoreList.get(0);
						int drawableId = getDrawableFromCatId(allLcoStoreCursor.getInt(7));
						String coordinate = temp.getCoordinate();
						String[] latLngCoordinate = coordinate.split(":");
						SKCoordinate targetLocation = new SKCoordinate(Double.parseDouble(latLngCoordinate[0]), Double.parseDouble(latLngCoordinate[1]));
						displayStorePin(drawableId, targetLocation,gAPIId);
					}
					allLcoStoreCursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					helper.close();
				}
				
			}
		}
	}
	
	/**
	 * Maps a parent category id to its pin drawable: the category's icon name with a pin_ or
	 * pin_small_ prefix, so an icon named abc looks up pin_abc. When no drawable has that name
	 * (getIdentifier returns 0) or the lookup throws, the category name goes to getPinResource,
	 * whose default is pin_ca_others.
	 */
	private int getCategoryDrawableId(int catId){
		int id = R.drawable.pin_ca_others;
		if(isSmallResPhone) id = R.drawable.pin_small_ca_others;
		String name = "";
		try {
				if(parentCategoryHashMap == null){
					getParentCategoryInfo(context);
				}
				name = parentCategoryHashMap.get(catId).icon;
				if(isSmallResPhone){
					id = getResources().getIdentifier("pin_small_"+name, "drawable", getPackageName());
				}else{
					id = getResources().getIdentifier("pin_"+name, "drawable", getPackageName());
				}
				if(id == 0){
					id = getPinResource(parentCategoryHashMap.get(catId).name);
				}
			
		} catch (Exception e) {
			try {
				id = getPinResource(parentCategoryHashMap.get(catId).name);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Matches a category name against the English and Japanese category labels in string resources
	 * and returns the matching pin, pin_ca_others by default. Some labels match as substrings
	 * (contains) and others only as whole names ignoring case; the first matching branch wins, so
	 * a name holding two labels takes the earlier one.
	 */
	private int getPinResource( String resTag){
		int id = R.drawable.pin_ca_others;
		if(isSmallResPhone) id = R.drawable.pin_small_ca_others;
		if (resTag.equalsIgnoreCase(getResources().getString(R.string.cat_accommodation_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_accommodation_jp))){
			id = R.drawable.pin_ca_ac; if(isSmallResPhone) id = R.drawable.pin_small_ca_ac;
		} else if (resTag.contains(getResources().getString(R.string.cat_attraction_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_attraction_jp))){
			id = R.drawable.pin_ca_to; if(isSmallResPhone) id = R.drawable.pin_small_ca_to;
		} else if (resTag.contains(getResources().getString(R.string.cat_beauty_en)) || resTag.contains(getResources().getString(R.string.cat_spa_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_beauty_jp))){
			id = R.drawable.pin_ca_rel; if(isSmallResPhone) id = R.drawable.pin_small_ca_rel;
		} else if (resTag.equalsIgnoreCase(getResources().getString(R.string.cat_entertainment_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_entertainment_jp))){
			id = R.drawable.pin_ca_of; if(isSmallResPhone) id = R.drawable.pin_small_ca_of;
		} else if (resTag.contains(getResources().getString(R.string.cat_restaurant_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_restaurant_jp))){
			id = R.drawable.pin_ca_res; if(isSmallResPhone) id = R.drawable.pin_small_ca_res;
		} else if (resTag.equalsIgnoreCase(getResources().getString(R.string.cat_shop_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_shop_jp))){
			id = R.drawable.pin_ca_sh; if(isSmallResPhone) id = R.drawable.pin_small_ca_sh;
		} else if (resTag.contains(getResources().getString(R.string.cat_tour_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_tour_jp))){
			id = R.drawable.pin_ca_tour_package; if(isSmallResPhone) id = R.drawable.pin_small_ca_tour_package;
		} else if (resTag.equalsIgnoreCase(getResources().getString(R.string.cat_transport_en)) || resTag.equalsIgnoreCase(getResources().getString(R.string.cat_transport_jp))){
			id = R.drawable.pin_ca_mrt; if(isSmallResPhone) id = R.drawable.pin_small_ca_mrt;
		} else if (resTag.equalsIgnoreCase(getResources().getString(R.string.cat_jcb))){
			id = R.drawable.pin_ca_jcb; if(isSmallResPhone) id = R.drawable.pin_small_ca_jcb;
		}
		
		return id;
	}
	
	/**
	 * Reads the favorite store's "lat:lng" from column 9 and returns it, or null when the row is
	 * missing or unreadable. With isDestination the result is also kept in latLngFromFav, from
	 * which redrawMarkers drops a pin.
	 */
	private SKCoordinate getFavoriteLocation(boolean isDestination, int storeId) {
		CreateDatabase helper = new CreateDatabase(MapActivity.this);
		SKCoordinate favLatLng = null;
		try {
			SQLiteDatabase db = helper.open();
			StoreDAO storeDAO = new StoreDAO(db);
			Cursor cursor = storeDAO.getAllStoreByPrimaryId(storeId);
			if (cursor.moveToFirst()) {
				String latLng = cursor.getString(9);
				double latitude = Double.parseDouble(latLng.split(":")[0].trim());
				double longitude = Double.parseDouble(latLng.split(":")[1].trim());
				favLatLng = new SKCoordinate(latitude,longitude);
				Log.i("", "Favorite latLong: " + favLatLng);
				if(isDestination){
					latLngFromFav = favLatLng;
				}
				
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			helper.close();
		}

		
		return favLatLng;
	}
	
	/**
	 * Wires the single-store callout: the store area opens the store's detail screen and the route
	 * area opens the route choice dialog.
	 */
	private void initCatCallOut(){
		map_route_text.setText(mapRoute);
		to_store_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toStore();
			}
		});
		map_route_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setWalkRoute();
			}
		});
	}
	
	/**
	 * Wires the drop pin callout: one button saves the pin as a favorite spot, the other opens the
	 * route choice dialog for it.
	 */
	private void initDropCallOut(){
		add_pin_text.setText(savePin);
		map_pin_route_text.setText(mapRoute);
		add_pin_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				savePin();
			}
		});
		map_pin_route_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				trackFirebaseAnalyticsEvent("pages_function", "Map", "Route search");
				setWalkRoute();
			}
		});
	}
	
	/**
	 * Converts dp to whole pixels with the current metrics, e.g. 15 dp at density 2 gives 30 px.
	 * showMapGuide replaces metrics with the window's display metrics before calling it.
	 */
	private int dpToPx(float dp) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metrics);
		return px;
	}
	
	/**
	 * Runs both queries and fills the three category fields before it returns: the callers read
	 * them at once, so the thread is run here and not started.
	 */
	private void filterParentCatWLocation(){
		// parentCatWLatLngList is replaced up front, so a failed query leaves it empty rather than
		// null.
		new Thread() {
			public void run() {
				CreateDatabase helper = null;
				parentCatWLatLngList = new ArrayList<CategoriesBean>();
				try {
					helper = new CreateDatabase(context);
					List<CategoriesBean> allParentCatList = null;
					try {
						SQLiteDatabase db = helper.open();
						CategoriesDAO categoryDAO = new CategoriesDAO(db);
						Cursor allParentCategoriesCursor = categoryDAO.getAllParentCategories(appId);
						allParentCatList = DataBaseUtils.getAllCategories(allParentCategoriesCursor);
						allParentCategoriesCursor.close();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						helper.close();
					}

					// The parent category map and list are rebuilt from this query, replacing what
					// getParentCategoryInfo built.
					parentCategoryHashMap = new HashMap<Integer, CategoriesBean>();
					parentCatList = new ArrayList<CategoriesBean>();
					if (allParentCatList != null) {
						final int size = allParentCatList.size();

						Log.i("getParentCategoryInfo", ">> Creating categoryIdOrderHashMap<Integer, Integer> << ");
						for (int i = 0; i < size; i++) {
							CategoriesBean currentCategoryBean = allParentCatList.get(i);
							parentCategoryHashMap.put(currentCategoryBean._id, currentCategoryBean);
							parentCatList.add(currentCategoryBean);
							Log.i("getParentCategoryInfo", " < " + currentCategoryBean._id + " ("
									+ currentCategoryBean.name + "), " + i + " >");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != helper) {
						try {
							helper.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Keep only the parent categories that have stores with a location
					CreateDatabase lcoHelper = null;
					try {
						lcoHelper = new CreateDatabase(context);
						SQLiteDatabase db = lcoHelper.open();
						LCO_storeDAO lcoStoreDAO = new LCO_storeDAO(db);
						// Column 0 of each row is a category id that has a located store; ids
						// missing from parentCategoryHashMap are skipped and integerSet keeps a
						// category from being added twice.
						Cursor AllLcoStoreUniqueCatIdWithLocationCursor = lcoStoreDAO.getAllLcoStoreUniqueCatIdWithLocation(appId);
						if (AllLcoStoreUniqueCatIdWithLocationCursor.getCount() > 0) {
							HashSet<Integer> integerSet = new HashSet<Integer>();
							AllLcoStoreUniqueCatIdWithLocationCursor.moveToFirst();
							do {
								try {
									int catId = AllLcoStoreUniqueCatIdWithLocationCursor.getInt(0);
									if (parentCategoryHashMap.containsKey(catId) && !integerSet.contains(catId)) {
										parentCatWLatLngList.add(parentCategoryHashMap.get(catId));
										integerSet.add(catId);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} while (AllLcoStoreUniqueCatIdWithLocationCursor.moveToNext());
							integerSet.clear();
						}
						AllLcoStoreUniqueCatIdWithLocationCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != lcoHelper) {
							try {
								lcoHelper.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

			}
		}.run();

	
	}


    /**
     * Wires the group popup's route area to the route choice dialog for the selected group pin.
     */
    private void initMultiStoreCallOut() {
        Log.i(TAG, "initMultiStoreCallOut");
        group_route_text.setText(mapRoute);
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
        boolean isOptionalTourText = false;

        if (text.equalsIgnoreCase(getResources().getString(R.string.top_optional_tour_jp)) ||
                text.equalsIgnoreCase(getResources().getString(R.string.top_optional_tour_en)))
            isOptionalTourText = true;
        return isOptionalTourText;
    }

    /**
     * Sets the location button background for a GPS state: white for GPS_NONE, blue for
     * GPS_LOCATION, the compass image for GPS_COMPASS. The last two are applied only when
     * locationManager exists. It always returns true.
     */
    private boolean locationBtnDrawable(int drawableType) {
        switch (drawableType) {
            case GPS_NONE:
                location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_white_ripple, null));
                break;
            default: {
                if (locationManager != null) {
                    if (drawableType == GPS_LOCATION)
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
     * Rebuilds the map from the extras in thisIntent: the single-store pin, the center and zoom,
     * drop pins, the shown category and a saved route. backToMap is set first so the route
     * calculation this starts keeps the other pins; it is cleared again when there is no route to
     * rebuild. A forRouting extra, set when a favorite was picked as destination, draws the two
     * routing pins, routes between them and returns without restoring category pins.
     */
    private void reCreateMarkers() {
        backToMap = true;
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
        // MapCenter is "lat:lng" as written by NextIntent.
        String center = thisIntent.getStringExtra("MapCenter");
        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(center), 0);
        mapView.setZoom(thisIntent.getFloatExtra("MapZoom", 16.0f));
        if (thisIntent.hasExtra("DropMarkers")) {
            try {
                createDropMarkerView();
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
                        // prevCoord is the first pin's coordinate text; the brackets are stripped
                        // and the rest split on ',' into latitude and longitude.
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

                        // This path always routes on foot, with nextRouteLocation set to FAV
                        // because the destination came from the favorites screen.
                        int routing = ROUTE_WALK; //Walking route by default
                        int nextRouteLocPoint = NEXT_ROUTE_LOCATION_FAV;

                        selectedRoute = routing;
                        nextRouteLocation = nextRouteLocPoint;
                        // backToMap is cleared here, so when this route completes the other pins
                        // are cleared as for a new route.
                        backToMap = false;
                        createRouting(routing, startCoord, coord);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("test", "splitDropMarker length" + splitDropMarker.length());
                // Each DropMarkers entry is a two-number JSON array. createDropMarker deletes the
                // earlier drop pins from the map before each new one, so all entries go back into
                // the lists but only the last stays drawn.
                int i = 0;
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
            lastDisplayCategory = getIntent().getIntExtra("CategoryMarkers", -1);
            Log.i("test", "reCreateMarkers: lastDisplayCategory "+lastDisplayCategory);
            // Only non-negative ids are replayed; -1 means no category was shown.
            if(lastDisplayCategory >=0){
                if (parentCategoryHashMap == null) {
                    getParentCategoryInfo(context);
                }
                clearCategoryMarkers(true);
                categoryMarkers = new HashMap<>();
                groupMarkers = new HashMap<>();
                storeBeanHash = new HashMap<>();
                uniqCatLatLngHash = new HashMap<>();
                groupedLatLngHash = new HashMap<>();
                storeGroupAnnotation = new HashMap<>();
                // A real parent category id is tested before the WIFI and BOOKMARK item ids; any
                // other id falls back to showing all categories.
                if (parentCategoryHashMap.containsKey(lastDisplayCategory)) {
                    new GenerateCategoryDetailsTask(false).execute(lastDisplayCategory, 1);
                } else if (lastDisplayCategory == WIFI) {
                    new DisplayOtherCatPins(WIFI).execute();
                } else if (lastDisplayCategory == BOOKMARK) {
                    new DisplayOtherCatPins(BOOKMARK).execute();
                } else {
                    showAllCategoryMarkers(false);
                    lastDisplayCategory = DISPLAYALL;
                }
            }
        }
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
                        // The first two entries are the route's start and end; any later entries
                        // are drawn but not routed.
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
                if (splitDropMarker.length() >= 2 && startPoint != null && endPoint != null) {
                    if (thisIntent.hasExtra("SelectedRoute")) {
                        selectedRoute = thisIntent.getIntExtra("SelectedRoute", ROUTE_NONE);
                    }
                    if (thisIntent.hasExtra("NextRouteLocation")) {
                        nextRouteLocation = thisIntent.getIntExtra("NextRouteLocation", NEXT_ROUTE_LOCATION_NONE);
                    }

                    if (selectedRoute == ROUTE_DRIVE) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Moves the selector line to the drive half. Before layout its width is 0,
                        // so half the screen width less 20 dp is used, e.g. (1080 - 60) / 2 = 510
                        // px at density 3. The 10 ms animation with fill-after leaves it there.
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

                        route_selector_line = findViewById(R.id.route_selector_line);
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
            // No route to rebuild, so the next route calculation clears the other pins as usual.
            backToMap = false;
        }
    }

    /**
     * Puts the kept pin objects back after returning from another screen: drop, category and
     * routing pins are deleted and re-added by id and the store pin re-added. With no route, the
     * store pin's callout reopens and the map moves to it. A favorite picked through
     * REQUEST_CODE_SHOW_FAV becomes a new drop pin last.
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
            latLngFromFav = null;
        }
    }

    /**
     * Back to GPS_NONE and the orientation sensor stopped; the caller resets the map heading.
     */
    private void resetGPSStatus() {
        GPSStatus = GPS_NONE;
        stopOrientationSensor();
    }

    /**
     * Starts a route from one point: stores the mode and where the second point will come from,
     * hides the callout and adds the first routing pin, which becomes routeMarkers index 0, on top
     * of the others. The route is calculated only once the second point is known.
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

    /**
     * Inflates the five-step guide over the map and blocks touches to the map behind it, loads its
     * Japanese or English texts, computes bubble and arrow positions for this screen and shows
     * step 0. Back and next buttons move guideNo and call updateDrawable.
     */
    private void showMapGuide() {
        // Step 0
        guideNo = 0;

        mapGuideView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_guide, default_map_root, false);

        mapguide_location_btn = (ImageView) mapGuideView.findViewById(R.id.mapguide_location_btn);
        mapguide_category_btn = (ImageView) mapGuideView.findViewById(R.id.mapguide_category_btn);
        mapguide_cat_pin_front = (ImageView) mapGuideView.findViewById(R.id.mapguide_cat_pin_front);
        mapguide_drop_pin_front = (ImageView) mapGuideView.findViewById(R.id.mapguide_drop_pin_front);
        mapguide_favorite_image = (ImageView) mapGuideView.findViewById(R.id.mapguide_favorite_image);
        mapguide_bubble_layout = (RelativeLayout) mapGuideView.findViewById(R.id.mapguide_bubble_layout);
        mapguide_triangle_top = (ImageView) mapGuideView.findViewById(R.id.mapguide_triangle_top);
        mapguide_triangle_bottom = (ImageView) mapGuideView.findViewById(R.id.mapguide_triangle_bottom);
        mapguide_bubble_content = (RelativeLayout) mapGuideView.findViewById(R.id.mapguide_bubble_content);
        mapguide_bubble_title = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_title);
        mapguide_bubble_message = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_message);
        mapguide_bubble_back = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_back);
        mapguide_bubble_next = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_next);

        mapguide_selector0 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector0);
        mapguide_selector1 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector1);
        mapguide_selector2 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector2);
        mapguide_selector3 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector3);
        mapguide_selector4 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector4);

        // for preventing to touch background-view
        mapGuideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mapguide_bubble_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideNo != 0) {
                    guideNo--;
                    updateDrawable(guideNo);
                }
            }
        });

        mapguide_bubble_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideNo++;
                updateDrawable(guideNo);
            }
        });

        if (lang.equals("001")) { // Japanese
            mapguide_bubble_back.setText(getResources().getString(R.string.mapguide_back_jp));
            mapguide_bubble_next.setText(getResources().getString(R.string.mapguide_next_jp));
            guideTitles = getResources().getStringArray(R.array.mapguide_title_jp);
            guideMessages = getResources().getStringArray(R.array.mapguide_message_jp);
        } else {
            mapguide_bubble_back.setText(getResources().getString(R.string.mapguide_back_en));
            mapguide_bubble_next.setText(getResources().getString(R.string.mapguide_next_en));
            guideTitles = getResources().getStringArray(R.array.mapguide_title_en);
            guideMessages = getResources().getStringArray(R.array.mapguide_message_en);
        }

        // set map guide bubble layout based on device screen size
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int arrowMargin = 15;
        int baseMargin = dpToPx(arrowMargin);
        // Bubble width is the screen width minus a 15 dp margin on each side, capped at 350 dp.
        // For example, with baseMargin 30 px and maxBubbleWidth 700 px on a 2048 px wide screen,
        // bubbleWidth is 700 and moveGuide becomes true. With baseMargin 45 px and maxBubbleWidth
        // 1050 px on a 1080 px screen, bubbleWidth stays 990 and the bubble cannot move sideways.
        int bubbleWidth = w - baseMargin - baseMargin;
        int maxBubbleWidth = dpToPx(350); // maximum bubble width
        if (bubbleWidth > maxBubbleWidth) {
            // use this new value for bubble width
            bubbleWidth = maxBubbleWidth;
            // the bubble is narrower than the screen, so it can move horizontally
            moveGuide = true;
        }

        // base vertical margin
        int h = metrics.heightPixels;
        // bubble height including its margins
        int bubbleHeight = dpToPx(145);

        TypedValue dp = new TypedValue();
        // first vertical location
        getResources().getValue(R.dimen.mapGuide_first_bottom_margin, dp, true);
        // Puts the bubble's bottom the mapGuide_first_bottom_margin above the screen bottom, e.g.
        // height 1920, a 60 dp margin at density 3 (180 px) and a 435 px bubble give 1920 - 180 -
        // 435 = 1305.
        int firstBubbleTop = h - dpToPx(dp.getFloat()) - bubbleHeight;
        // Steps 2, 3 and 4 use entries 1, 2 and 3 of this array in updateDrawable; entry 0 is the
        // layout position the others are measured from.
        bubbleYOffsets = new int[]{
                firstBubbleTop, // step 0 and 1
                (h / 2 + dpToPx(25)), // step 2
                dpToPx(147), // step 3
                dpToPx(45) // step 4
        };

        mapGuideLayoutParam = new RelativeLayout.LayoutParams(mapguide_bubble_layout.getLayoutParams());
        mapGuideLayoutParam.width = bubbleWidth;
        mapGuideLayoutParam.setMargins(baseMargin, firstBubbleTop, baseMargin, 0);
        mapguide_bubble_layout.setLayoutParams(mapGuideLayoutParam);

        // horizontal params for: 0, 1, 2
        bubbleXOffsets = new int[]{
                baseMargin, // left
                w - bubbleWidth - baseMargin, // right
                (w - bubbleWidth) / 2 // center
        };

        // catRadius is both the step-0 arrow position and the bottom arrow's left margin, 45 px at
        // density 3; with a 1050 px bubble the step-1 arrow sits at 1050 - 105 = 945 px.
        int catRadius = dpToPx(15);
        int catWidth = dpToPx(20);
        int step1TriangleX = bubbleWidth - dpToPx(35); // step 1
        int step4TriangleX = bubbleWidth - dpToPx(30); // step 4
        // horizontal triangle positions for each step
        triangleXOffsets = new int[]{
                catRadius, // step 0
                step1TriangleX, // step 1
                bubbleWidth / 2 - catRadius, // step 2
                dpToPx(67), // step 3
                step4TriangleX // step 4
        };
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mapguide_triangle_bottom.getLayoutParams());
        lp.width = catWidth;
        // The left margin equals triangleXOffsets[0], so at step 0 the bottom triangle needs
        // translationX 0, and step 1 shifts it by the difference from that entry.
        lp.setMargins(catRadius, 0, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.mapguide_bubble_content);
        mapguide_triangle_bottom.setLayoutParams(lp);

        // initialize guide bubble layout
        updateDrawable(guideNo);
        // The guide is added last, above the map, after updateDrawable has set up step 0.
        default_map_root.addView(mapGuideView);
    }

    /**
     * Creates the position provider with this activity as listener and asks for updates from
     * whichever of GPS and network the device has, plus an update from the last known position. A
     * 12-second timer then ends the loading wait if finalizeGPSSetting is still true. Without
     * location access it only records gpsEnabled as false.
     */
    private void startLocationListener() {
        // request current location and move map
        currentPositionProvider = new SKCurrentPositionProvider(this);
        currentPositionProvider.setCurrentPositionListener(this);
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        if (TravelDoorUtils.canAccessLocation(this)) {
            if (gpsEnabled != null && gpsEnabled.booleanValue()) {
            }
            if (TravelDoorUtils.hasGpsModule(locationManager)
                    && TravelDoorUtils.hasNetworkModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(true, true, true);
            } else if (TravelDoorUtils.hasGpsModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(true, false, true);
            } else if (TravelDoorUtils.hasNetworkModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(false, true, true);
            }
            currentPositionProvider.requestUpdateFromLastPosition();

            // if no location has been set after 12 seconds, dismiss the loading
            TimerTask firstGPSTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the work is posted to the main
                    // looper before it touches views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("gpsLoadingTimer", "Current location timer ended");
                            if (finalizeGPSSetting) {
                                Log.i("gpsLoadingTimer", "Current location not found after certain time... \nRemove loading to check current location");
                                dismissLoadingFirstLocation(false);
                            }
                        }
                    });
                }
            };
            // The timer is kept so onBackPressed and dismissLoadingFirstLocation can cancel it
            // before it fires.
            firstGpsTimer = new Timer();
            firstGpsTimer.schedule(firstGPSTask, 12000L);
        } else {
            gpsEnabled = false;
        }
    }

    /**
     * Registers for the orientation sensor at UI rate; onSensorChanged passes values[0] to the map
     * as its heading.
     */
    private void startOrientationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters this listener from all sensors it was registered for.
     */
    private void stopOrientationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    /**
     * Every translation here is relative to the step-0 layout (left margin baseMargin, top margin
     * firstBubbleTop), so X and Y offsets are always taken against bubbleXOffsets[0] and
     * bubbleYOffsets[0], and a value of 0 returns the bubble to its step-0 spot. Steps 0 to 4 show
     * content and step 5 removes the guide, so guideTitles and guideMessages need at least five
     * entries each.
     */
    private void updateDrawable(int number) {
        mapguide_selector4.setImageResource(0);
        ArrayList<ObjectAnimator> list = new ArrayList<ObjectAnimator>();
        switch (number) {
            case 0:
                // Animates back only when coming from step 1; translationX 0 returns both bubble
                // and arrow to their step-0 layout spots.
                if (previousGuideNo == 1) {
                    ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_bottom, "translationX", 0f);
                    ObjectAnimator bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", 0f);
                    list.add(btnTriangle);
                    list.add(bubbleLayout);
                    ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animators);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    btnTriangle.setDuration(500);
                    btnTriangle.start();
                }

                // change indicators
                mapguide_category_btn.setVisibility(View.GONE);
                mapguide_location_btn.setVisibility(View.VISIBLE);

                mapguide_bubble_back.setTextColor(ContextCompat.getColor(context, R.color.grey));
                mapguide_selector0.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector1.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 1:
                ObjectAnimator bubbleLayout = null;
                // Without moveGuide the bubble fills the screen width and stays put, so only the
                // arrow moves.
                if (moveGuide) {
                    // from left to right
                    int layoutOffsetX = bubbleXOffsets[1] - bubbleXOffsets[0];
                    bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);
                }

                if (previousGuideNo == 0) {
                    // from step 0 to step 1
                    mapGuideLayoutParam.addRule(RelativeLayout.ABOVE, R.id.mapguide_category_btn);
                    mapguide_bubble_layout.setLayoutParams(mapGuideLayoutParam);

                    // Offset from the step-0 arrow spot, e.g. 945 - 45 = 900 px with a 1050 px
                    // bubble at density 3.
                    int triangleOffsetX = triangleXOffsets[1] - triangleXOffsets[0];
                    ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_bottom, "translationX", triangleOffsetX);

                    if (moveGuide) {
                        list.add(btnTriangle);
                        list.add(bubbleLayout);

                        ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    } else {
                        btnTriangle.setDuration(500);
                        btnTriangle.start();
                    }
                } else {
                    // from step 2 to step 1
                    mapguide_triangle_bottom.setVisibility(View.VISIBLE);
                    mapguide_triangle_top.setVisibility(View.GONE);

                    // Coming back from step 2, the vertical translation is cleared so the bubble
                    // returns to the firstBubbleTop row used by steps 0 and 1.
                    ObjectAnimator bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", 0f);

                    if (moveGuide) {
                        list.add(bubbleLayoutTranY);
                        list.add(bubbleLayout);
                        ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    } else {
                        bubbleLayoutTranY.setDuration(500);
                        bubbleLayoutTranY.start();
                    }
                }

                mapguide_location_btn.setVisibility(View.GONE);
                mapguide_cat_pin_front.setVisibility(View.GONE);

                mapguide_category_btn.setVisibility(View.VISIBLE);

                // change the color of left button and the indicators
                mapguide_bubble_back.setTextColor(ContextCompat.getColor(this, R.color.search_tab_blue));
                mapguide_selector0.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector1.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector2.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 2:
                mapguide_triangle_top.setVisibility(View.VISIBLE);
                mapguide_triangle_bottom.setVisibility(View.GONE);

                ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", 0f);

                // from left to center
                int layoutOffsetX = bubbleXOffsets[2] - bubbleXOffsets[0];
                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);

                // Moves from the step-0 row to h / 2 + 25 dp, e.g. 960 + 75 - 1305 = -270 px,
                // which lifts the bubble for the numbers used in showMapGuide.
                int layoutOffsetY = bubbleYOffsets[1] - bubbleYOffsets[0];
                ObjectAnimator bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                ViewGroup.LayoutParams bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                // The content height changes per step: 130 dp here and at step 4, 150 dp at step
                // 3.
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_category_btn.setVisibility(View.GONE);

                mapguide_drop_pin_front.setVisibility(View.GONE);
                mapguide_cat_pin_front.setVisibility(View.VISIBLE);

                // change indicators
                mapguide_selector1.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector2.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector3.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 3:
                // The top triangle's translationX is measured from its step-2 position, where case
                // 2 sets it to 0. Steps 3 and 4 therefore subtract triangleXOffsets[2].
                int btnTriangleOffsetX = triangleXOffsets[3] - triangleXOffsets[2];
                btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", btnTriangleOffsetX);

                // Step 3 brings the bubble back to the left edge while moving it further up.
                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", 0f);

                layoutOffsetY = bubbleYOffsets[2] - bubbleYOffsets[0];
                bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                animators = list.toArray(new ObjectAnimator[list.size()]);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_cat_pin_front.setVisibility(View.GONE);
                mapguide_favorite_image.setVisibility(View.GONE);
                mapguide_drop_pin_front.setVisibility(View.VISIBLE);

                // change textview
                mapguide_bubble_next.setText(TravelDoorUtils.getStringWithLan(context, "mapguide_next_", lang));

                // change indicators
                mapguide_selector2.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector3.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector4.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 4:
                // e.g. with a 1050 px bubble at density 3, (1050 - 90) - (525 - 45) = 480 px.
                btnTriangleOffsetX = triangleXOffsets[4] - triangleXOffsets[2];
                btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", btnTriangleOffsetX);

                // from left to right
                layoutOffsetX = bubbleXOffsets[1] - bubbleXOffsets[0];
                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);

                layoutOffsetY = bubbleYOffsets[3] - bubbleYOffsets[0];
                bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                animators = list.toArray(new ObjectAnimator[list.size()]);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_drop_pin_front.setVisibility(View.GONE);
                mapguide_favorite_image.setVisibility(View.VISIBLE);

                // change textview
                mapguide_bubble_next.setText(TravelDoorUtils.getStringWithLan(context, "mapguide_done_", lang));

                // change indicators
                mapguide_selector3.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector4.setBackgroundResource(R.drawable.circle_blue);
                break;

            case 5:
                // Marks the guide as seen, so onSurfaceCreated no longer shows it on a plain
                // launch.
                this.dataApplication.setShowDialogPolicy("ShowDialogPolicy_newMapRouting", 1);
                // view remove
                default_map_root.removeView(mapGuideView);
                break;

            default:
                break;
        }

        // Step 5 has no texts, so the arrays are read only for steps below it.
        if (number < 5) {
            mapguide_bubble_title.setText(guideTitles[number]);
            mapguide_bubble_message.setText(guideMessages[number]);
        }
        previousGuideNo = number;
    }

    /**
     * Asks whether to download the city map. Cancel only closes the dialog; download checks the
     * connection, with its own alert, before starting DownloadSKMap for appId.
     */
    public void AlertMapDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TravelDoorUtils.getStringResIdWithLan(this, "skmap_download_", lang));
        builder.setNegativeButton(TravelDoorUtils.getStringResIdWithLan(this, "general_cancel_", lang),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(TravelDoorUtils.getStringResIdWithLan(this, "routing_download_now_", lang),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = TravelDoorUtils.getStringWithLan(MapActivity.this, "skmap_download_internet_", lang);
                        // download only when the internet is available
                        if (TravelDoorUtils.checkInternetStatusWithAlert(MapActivity.this, message)) {
                            new DownloadSKMap(appId).execute(new String[]{""});
                        }
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }
	String 			mapDownload = TravelDoorConstant.MAP_DOWNLOAD;

	/**
	 * Builds an intent for activityClass, or reuses the current intent when it is null, and writes
	 * the map state into it: center as "lat:lng", zoom, shown category, drop pins, a route with at
	 * least two pins plus its mode and next-point source, and the single-store fields when a store
	 * pin exists. With a null class, extras for state that no longer exists are removed from
	 * thisIntent. onPause keeps the result in thisIntent and reCreateMarkers reads the same keys.
	 */
	public Intent NextIntent(Class<?> activityClass){
		Intent myIntent;
		if (activityClass != null)
			myIntent = new Intent(this, activityClass);
		else
			myIntent = getIntent();
		myIntent.putExtra("fromActivity", "MapActivity");
		if (mapView != null){
			myIntent.putExtra("MapCenter", mapView.getMapCenter().getLatitude() +":"+ mapView.getMapCenter().getLongitude());
			myIntent.putExtra("MapZoom", mapView.getZoomLevel());
			myIntent.putExtra("CategoryMarkers", lastDisplayCategory);
			if (latLngStringList != null)
				myIntent.putExtra("DropMarkers", latLngStringList.toString());
			else if (activityClass == null && thisIntent != null)
				thisIntent.removeExtra("DropMarkers");
			if (routeMarkers != null && routeStringList != null){
				// A route with only its start pin is not saved, since it cannot be recalculated.
				if (routeStringList.size() >= 2){
					myIntent.putExtra("RouteMarkers", routeStringList.toString());
					myIntent.putExtra("SelectedRoute", selectedRoute);
					myIntent.putExtra("NextRouteLocation", nextRouteLocation);
				}
			}else if (activityClass == null && thisIntent != null){
				thisIntent.removeExtra("RouteMarkers");
				thisIntent.removeExtra("SelectedRoute");
				thisIntent.removeExtra("NextRouteLocation");
			}
			if (storeMarker != null){
				myIntent.putExtra("justMapView", justMapView);
				myIntent.putExtra("geofencePin", geofencePin);
				myIntent.putExtra("fromStoreId", fromStoreId);
				myIntent.putExtra("fromStoreName", fromStoreName);
				myIntent.putExtra("fromStoreRating", fromStoreRating);
				myIntent.putExtra("fromStoreCatId", fromStoreCatId);
				if (thisIntent != null)
					myIntent.putExtra("coordinate", thisIntent.getStringExtra("coordinate"));
			}
		}
		return myIntent;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Posts the coordinates as multipart form data: user_id, platform, a coordinate part holding
	 * JSON {"app_id", "coordinates": [{"lat", "long"}, ...]} built by splitting each "lat:lng"
	 * string on ':', and a device_id part taken from the parameter named coordinate. It returns
	 * true once a response body has been read; the status code is not examined. Any exception
	 * returns false, and the connection manager is shut down either way. It blocks, so
	 * PostDataGPSToServerSync calls it from its background thread.
	 */
	public boolean PostDataGPSToServer(String user_id, String platform, String appId, ArrayList<String> latLngStringList, String coordinate){
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(ApiTravelDoor.POST_DATA_GPS_TO_SERVER);
		Log.i(TAG, "Post location to server: " + ApiTravelDoor.POST_DATA_GPS_TO_SERVER);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("app_id", appId);
			JSONArray jsonArray = new JSONArray();
			
			for (int i = 0; i < latLngStringList.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("lat", latLngStringList.get(i).split(":")[0]);
				obj.put("long", latLngStringList.get(i).split(":")[1]);
				
				jsonArray.put(obj);
			}
			
			jsonData.put("coordinates", jsonArray);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Log.i(TAG, jsonData.toString());
		
		boolean result = false;
		StringBody user_id_StringBody;
		StringBody platform_StringBody;
		StringBody coordinate_StringBody;
		StringBody device_id_StringBody;
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			user_id_StringBody = new StringBody(user_id);
			reqEntity.addPart("user_id", user_id_StringBody);
			
			platform_StringBody = new StringBody(platform);
			reqEntity.addPart("platform", platform_StringBody);
			
			coordinate_StringBody = new StringBody(jsonData.toString());
			reqEntity.addPart("coordinate", coordinate_StringBody);
			
			device_id_StringBody = new StringBody(coordinate);
			reqEntity.addPart("device_id", device_id_StringBody);
			
			post.setEntity(reqEntity);
			
			HttpResponse httpResponse = httpClient.execute(post);
			String responseStr = EntityUtils.toString(httpResponse.getEntity());
			
			Log.i(TAG, "respone: " + responseStr);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "PostDataGPSToServer" + e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Reads the optional tour setting and loads the parent categories and their located subset;
	 * InitTask calls it after the views exist.
	 */
	protected void setupMap() {
		Log.i(TAG, "setupMap");
		
		// check Optional Tour
		removeOptionalTour = checkOptionalTourInOEMApps();

		getParentCategoryInfo(context);
		filterParentCatWLocation();
	}

	/**
	 * function add marker, if true is navigating mode, if not : add marker
	 * 
	 * @param point
	 *            SKCoordinate
	 * @return true is navigating mode, false if the other
	 */
	protected boolean addTapMarker(SKCoordinate point, Boolean isFromLocate) {
		// In drop-pin routing with only the start pin placed, the tapped point becomes the
		// destination pin and a route is calculated; no drop pin is added.
		if (nextRouteLocation == NEXT_ROUTE_LOCATION_DROPPIN && routeMarkers != null
				&& routeMarkers.size() == 1) {
			SKCoordinate startPoint = routeMarkers.get(0).getLocation();
			SKAnnotation drop;

			// For small-medium resolution phones
			if (isSmallResPhone)
				drop = createRouteMarker(point, R.drawable.pin_small_drop, 0);
			else
				// For medium-hi resoluion phones
				drop = createRouteMarker(point, R.drawable.map_drop_pin, 0);
			
			routeMarkers.add(drop);
			mapView.addAnnotation(drop,
					SKAnimationSettings.ANIMATION_NONE);

			createRouting(selectedRoute, startPoint, point);
			return true;
		}

		if (dropMarkers == null){
			dropMarkers = new ArrayList<SKAnnotation>();
			latLngStringList = new ArrayList<String>();
		}
		// Otherwise a drop pin is added; isFromLocate also moves the map onto it, and the first
		// drop pin shows the tap-to-remove hint once.
		createDropMarkerView();
		SKAnnotation anno = createDropMarker(point);
		latLngStringList.add(point.toString());
		dropMarkers.add(anno);
		if (isFromLocate)
			mapView.animateToLocation(point, 0);
		mapView.addAnnotation(anno,
				SKAnimationSettings.ANIMATION_POP_OUT);
		checkRemoveGuide();
		return false;
	}

	/**
	 * Draws the given category and group pins with a pop-out animation. The category map is
	 * iterated through a shallow copy, since the same map object is shared with the category
	 * tasks; a pin that fails to draw is skipped.
	 */
	public void addCategoryMarkers(HashMap<Integer, SKAnnotation> categoryMarkers, HashMap<Integer, SKAnnotation> annotationHashMap2) {
		if (categoryMarkers != null){
			for (SKAnnotation anno :  ((HashMap<Integer, SKAnnotation>) categoryMarkers.clone()).values()) {
				try {
					mapView.addAnnotation(anno, SKAnimationSettings.ANIMATION_POP_OUT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (annotationHashMap2 != null && annotationHashMap2.size() > 0){
			HashMap<Integer, SKAnnotation> newAnnotation = (HashMap<Integer, SKAnnotation>)annotationHashMap2.clone();
			for (SKAnnotation anno : annotationHashMap2.values()) {
				try {
					mapView.addAnnotation(anno, SKAnimationSettings.ANIMATION_POP_OUT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true when the app has wifi stores with a location. It also sets hasBookmarkedStore
	 * from the bookmark check, which the category popup reads right after.
	 */
	public boolean checkWifiStoreWithLocation() {
		boolean result = false;
		CreateDatabase createDatabase = new CreateDatabase(context);
		int totalCoord = 0;
		try {
			SQLiteDatabase sqLiteDatabase = createDatabase.open();
			LCO_storeDAO storeDAO = new LCO_storeDAO(sqLiteDatabase);
			totalCoord = storeDAO.getWifiLocationLCO_Store(appId);
			BookMarkDAO bookMarkDAO = new BookMarkDAO(sqLiteDatabase);
			hasBookmarkedStore = bookMarkDAO.getTotalBookmarkWithCoord(appId);
			Log.i("checkWifiStoreWithLoc", "hasBookmarkedStore " + hasBookmarkedStore);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			createDatabase.close();
		}
		
		if (totalCoord > 0)
			result = true;
		
		return result;
	}

	/**
	 * Builds a drop pin on the shared dropMarkerView, so createDropMarkerView must run first. Each
	 * call deletes the earlier drop pins from the map (the list keeps them) and reuses id 100001,
	 * so one drop pin is drawn at a time.
	 */
	public SKAnnotation createDropMarker(SKCoordinate dropAnnoCoord) {
		if (lastDropId != MINIMUM_DROP_ID){
			clearDropMarkers(false);
			lastDropId = MINIMUM_DROP_ID;
		}
		
		lastDropId ++;
		dropAnnotationDrawable = new SKAnnotation(lastDropId);
		dropAnnotationDrawable.setLocation(dropAnnoCoord);
		dropAnnotationDrawable.setMinimumZoomLevel(2);
		dropAnnotationDrawable.setOffset(new SKScreenPoint(0f, annotationHeight/2));

		dropAnnotationDrawable.setAnnotationView(dropMarkerView);

		return dropAnnotationDrawable;
	}

	/**
	 * Inflates a fresh pin view with the drop drawable into dropMarkerView; synchronized with the
	 * other pin builders because pinRelativeView and pinImageView are shared fields.
	 */
	public synchronized void createDropMarkerView() {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		pinRelativeView =  (RelativeLayout) layoutInflater.inflate(R.layout.pin_category_view, null, false);
		pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);

		dropMarkerView = new SKAnnotationView();
		
		if (isSmallResPhone)
			pinImageView.setImageResource(R.drawable.pin_small_drop);
		else
			pinImageView.setImageResource(R.drawable.map_drop_pin);
		dropMarkerView.setView(pinRelativeView);
	}

	/**
	 * Asks SKRouteManager for one route between the points, pedestrian for ROUTE_WALK and shortest
	 * car route otherwise; the answer arrives in onRouteCalculationCompleted or
	 * onRouteCalculationFailed. The first call after clearRoutes records the endpoints used by the
	 * walk and drive tabs. Walking also turns on the pedestrian trail.
	 */
	public void createRouting(int routingType, SKCoordinate startCoord,SKCoordinate destCoord) {
		if (lastStartCoordinate == null || lastEndCoordinate == null) {
			lastStartCoordinate = startCoord;
			lastEndCoordinate = destCoord;
		}

		SKRouteSettings route = new SKRouteSettings();

		route.setStartCoordinate(startCoord);
		route.setDestinationCoordinate(destCoord);
		route.setMaximumReturnedRoutes(1);
		
		if (routingType == ROUTE_WALK) //Walking
			route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
		else //automatic
			route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
		
		route.setRouteExposed(true);
		SKRouteManager routeManager = SKRouteManager.getInstance();
		
		if (routingType == ROUTE_WALK){
			//set trails
			SKTrailSettings trailSettings = new SKTrailSettings();
			trailSettings.setPedestrianTrailEnabled(true,10); 
			mapView.getMapSettings().setTrailSettings(trailSettings);
		}
		
		routeManager.setRouteListener(this);
		routeManager.calculateRoute(route);
	}

	/**
	 * Adds one category pin per store to the shared categoryMarkers and storeBeanHash, keyed by
	 * store id, and returns categoryMarkers. The pin uses the parent category's pin_ or pin_small_
	 * icon, or getPinResource by name if that lookup throws. A store whose category has no parent
	 * entry fails the unboxing of childParentCatHashMap.get and is skipped, as is one with an
	 * unreadable "lat:lng".
	 */
	public synchronized HashMap<Integer, SKAnnotation> getAnnotationHash(ArrayList<LCO_storeBean> storeList) {
		
		for (int i = 0; i < storeList.size(); i++) {
			try {
				LCO_storeBean mapStore = storeList.get(i);
				int parentCatId = childParentCatHashMap.get(mapStore.getCategory_id());
				int image = R.drawable.pin_ca_others;
				
				if (isSmallResPhone)
					image = R.drawable.pin_small_ca_others;
				
				try {
					String drawIconName = parentCategoryHashMap.get(parentCatId).icon;
					
					if (isSmallResPhone)
						image = getResources().getIdentifier("pin_small_"+drawIconName, "drawable", getPackageName());
					else
						image = getResources().getIdentifier("pin_"+drawIconName, "drawable", getPackageName());
					
				} catch (Exception e) {
					try {
						image = getPinResource(parentCategoryHashMap.get(parentCatId).name);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
				
				annotationView = new SKAnnotationView();
				final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				pinRelativeView =  (RelativeLayout) layoutInflater.inflate(R.layout.pin_category_view, null, false);
				pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);

				pinImageView.setImageResource(image);
				annotationView.setView(pinRelativeView);
				
				String coordinate = mapStore.getCoordinate();
				String[] latlong =  coordinate.split(":");
				double latitude = Double.parseDouble(latlong[0]);
				double longitude = Double.parseDouble(latlong[1]);

				SKAnnotation annotation = createCategoryMarker(new SKCoordinate(latitude, longitude), mapStore.get_id(), annotationView);
				categoryMarkers.put(mapStore.get_id(), annotation);

				storeBeanHash.put(mapStore.get_id(), mapStore);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return categoryMarkers;
	}

	/**
	 * Loads child-to-parent category ids for the app, column 0 as the child and column 4 as the
	 * parent, skipping rows whose parent is 0. With no rows the map stays null, so callers that
	 * test for null query again.
	 */
	public void getChildParentCatRelation() {
		CreateDatabase createDatabase = new CreateDatabase(context);
		try {
			CategoriesDAO categoriesDAO = new CategoriesDAO(createDatabase.open());
			Cursor mCursor = categoriesDAO.getAllCategoriesByApplicationId(appId);

			if (mCursor.moveToFirst()) {
				childParentCatHashMap = new HashMap<Integer, Integer>();

				do {
					try {
						int parent_category_id = mCursor.getInt(4);
						if (parent_category_id != 0){
							childParentCatHashMap.put(mCursor.getInt(0), parent_category_id);	
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
		    createDatabase.close();
		}
	}

	/**
	 * Returns the current position as "lat:lng" from GPSService.lastLocation, else from the
	 * coordinates last saved in DataApplication, else an empty string. The saved pair is used only
	 * when both parts are non-empty.
	 */
	public String getCurrentLocElseWhere() {
		Location startLocation = null;
		try {
			startLocation = GPSService.lastLocation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String currentLocation = "";
		
		if (startLocation != null){
			double slat = startLocation.getLatitude();
			double slon = startLocation.getLongitude();
			
			currentLocation = slat + ":" + slon;
			
		}else {
			String lat = dataApplication.getGpsLocationLatitude();
			String lon = dataApplication.getGpsLocationLongitude();
			if (lat.length() > 0 && lon.length() > 0)
				currentLocation = lat + ":" + lon;
		}
		
		return currentLocation;
	}

	/**
	 * Maps a child category id to its parent's pin drawable. The id has to be in
	 * childParentCatHashMap; otherwise unboxing the missing value throws NullPointerException to
	 * the caller.
	 */
	public int getDrawableFromCatId(int category_id) {
		int image = 0;
		if (childParentCatHashMap == null)
			getChildParentCatRelation();
		
		int parentCat = childParentCatHashMap.get(category_id);
		image = getCategoryDrawableId(parentCat);
		return image;
	}

	/**
	 * Drawable for the last selected pin when it becomes a routing pin: the drop drawable for ids
	 * 100000 to 300000, the opening store's category for its own 300000-based pin in justMapView
	 * or geofence mode, else the category of the store in storeBeanHash.
	 */
	public int getLastDrawableId() {
		int drawableId;
		if (lastPopupStoreId >= MINIMUM_DROP_ID && lastPopupStoreId <= MINIMUM_JUSTSTORE_ID)
			if (isSmallResPhone)
				drawableId = R.drawable.pin_small_drop;
			else
				drawableId = R.drawable.map_drop_pin;
		else{
			int lastCatId;
			if (justMapView && lastPopupStoreId == (MINIMUM_JUSTSTORE_ID + fromStoreId))
				lastCatId = fromStoreCatId;
			else if (geofencePin && lastPopupStoreId == (MINIMUM_JUSTSTORE_ID + fromStoreId))
				lastCatId = fromStoreCatId;
			else
				lastCatId = storeBeanHash.get(lastPopupStoreId).getCategory_id();
			drawableId = getDrawableFromCatId(lastCatId);
		}
		return drawableId;
	}

	/**
	 * Location of the last selected pin; a pin must have been selected first.
	 */
	public SKCoordinate getLastTabCoordinate() {
		return lastClickPopup.getLocation();
	}

	/**
	 * Loads the app's parent categories into parentCategoryHashMap by id and parentCatList in
	 * query order. Both are replaced even when the query fails, which leaves them empty.
	 */
	public void getParentCategoryInfo(Context context){
		CreateDatabase createDatabase = null;
		try {
			createDatabase = new CreateDatabase(context);
			ArrayList<CategoriesBean> categoriesBeans = null;
			try {
				CategoriesDAO categoriesDAO = new CategoriesDAO(createDatabase.open());
				Cursor mCursor = categoriesDAO.getAllParentCategories(appId);
				categoriesBeans = DataBaseUtils.getAllCategories(mCursor);
				mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				createDatabase.close();
			}
			
			parentCategoryHashMap = new HashMap<Integer, CategoriesBean>();
			parentCatList = new ArrayList<CategoriesBean>();
			if (categoriesBeans != null){
				
				int totalSize = categoriesBeans.size();
				
				 Log.i("getParentCategoryInfo", ">> Creating categoryIdOrderHashMap<Integer, Integer> << ");
				
				for (int i = 0; i < totalSize; i++) {
					CategoriesBean favTagTemp = categoriesBeans.get(i);
					parentCategoryHashMap.put(favTagTemp._id, favTagTemp);
					parentCatList.add(favTagTemp);
					Log.i("getParentCategoryInfo", " < "+ favTagTemp._id + " ("+favTagTemp.name+"), "+i +" >");
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (createDatabase != null)
			try {
				createDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Icon for a row in the group list: the parent category's icon when parentCatID is not 0, else
	 * the category's own, looked up as a drawable without the pin_ prefix. An unknown category
	 * keeps ca_others; an unknown icon name gives 0 from getIdentifier.
	 */
	public int getPopupGroupIconCat(int categoryId, int parentCatID) {
		int popupGroupIconId = R.drawable.ca_others;
		try {
			String catIconName = "";
			if (parentCatID != 0){
				CategoriesBean categoriesBean = parentCategoryHashMap.get(parentCatID);
				catIconName = categoriesBean.icon;
			}else {
				CategoriesBean categoriesBean = parentCategoryHashMap.get(categoryId);
				catIconName = categoriesBean.icon;
			}
			
			popupGroupIconId = getResources().getIdentifier(catIconName, "drawable", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return popupGroupIconId;
	}
	
	/**
	 * True only with location access and GPS enabled; checkGPSEnabled gets false as its third
	 * argument here, while the location button passes true.
	 */
	public boolean isCurrentLocationAvailable() {
		boolean isLocationAvail = false;
		
		boolean canAccessLocation = TravelDoorUtils.canAccessLocation(MapActivity.this);
		
		if (canAccessLocation){
			
			if (locationManager == null)
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			isLocationAvail = TravelDoorUtils.checkGPSEnabled(locationManager, MapActivity.this, false, lang);
		}
		
		return isLocationAvail;
	}

	String[] firstStrings;
	String[] secondStrings;
	int[] firstInts;
	int[] secondInts;
	int[] thirdInts;

	/**
	 * Every return sets reloadAnnotation, so the next onSurfaceCreated redraws the kept pins
	 * instead of rebuilding them from extras. Only RESULT_OK results are acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG, "onActivityResult");
		reloadAnnotation = true;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SHOW_FAV:
				if (data.getIntExtra("fav_id", 0) != 0) {
					Log.i("", "Show Favorite: " + data.getIntExtra("fav_id", 0));
					getFavoriteLocation(true, data.getIntExtra("fav_id", 0));
				}
				break;

			case REQUEST_CODE_ROUTE_TO_FAV:
				/*
				 * Route from the first route marker to the chosen favorite
				 */
				if (data.getIntExtra("fav_id", 0) != 0) {
					// Routes from the first routing pin to the chosen favorite.
					// getFavoriteLocation gets false, so latLngFromFav stays unset and
					// redrawMarkers adds no extra drop pin.
					final SKCoordinate start = routeMarkers.get(0).getLocation();
					final SKCoordinate end = getFavoriteLocation(false,
							data.getIntExtra("fav_id", 0));
					SKAnnotation tmpAnnotation;
					if (isSmallResPhone) {
						tmpAnnotation = createRouteMarker(end,
								R.drawable.pin_small_drop, 0);
					} else {
						tmpAnnotation = createRouteMarker(end,
								R.drawable.map_drop_pin, 0);
					}

					final SKAnnotation drop = tmpAnnotation;
					Log.i("onActivityResult", "Route From Fav " + start.toString() + " to " + end.toString());
					if (justMapView) {
						routeMarkers.add(drop);
						mapView.addAnnotation(drop,
								SKAnimationSettings.ANIMATION_NONE);
						createRouting(selectedRoute, start, end);
					} else {
						// Outside justMapView the destination pin and route are added after 500 ms
						// from a Timer thread, which cancels itself after the one run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								routeMarkers.add(drop);
								mapView.addAnnotation(drop,
										SKAnimationSettings.ANIMATION_NONE);
								createRouting(selectedRoute, start, end);
								timer.cancel();
							}
						}, 500);

					}

				}
				break;
			// When GPS is now on, location updates start; otherwise the loading wait ends and all
			// categories show.
			case REQUEST_CODE_MAP_TO_GPS_SETTING:
				Log.i(TAG, "Return from GPS setting");
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Log.i(TAG, "GPS setting is on");
					startLocationListener();
				} else {
					Log.i(TAG, "GPS might not had switch off after setting page");
					dismissLoadingFirstLocation(false);
				}
				break;
			// 33 is REQUEST_CODE_MAP_TO_STORE; returning from a store only hides the callout.
			case 33:
				Log.i("MapActvity", "onActivityResult");
				clearPopupInfoWindow();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancels the first-location timer, then: during navigation, back only stops navigation and
	 * keeps the route; in justMapView it returns to the store screen when opened from one and
	 * finishes; otherwise it opens TopActivity, clearing the activities above it, with the city
	 * code for the app_id extra.
	 */
	@Override
	public void onBackPressed() {

		if (firstGpsTimer != null) {
			firstGpsTimer.cancel();
			firstGpsTimer = null;
		}

		if (navigationShowing) {
			stopNavigation(false);
		} else {
			if (justMapView) {
				if (getIntent().getBooleanExtra("fromStoreActivity", false)) {
					startActivity(TravelDoorUtils.BackToStoreWMap(getIntent(),
							getApplication()));
				}
				finish();
			} else {
				Intent toTop = new Intent(getApplicationContext(),
						TopActivity.class);
				toTop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// setcitycode
				String placecode = "";
				HashMap<String, String> keyPlaceCode = new HashMap<String, String>();
				// App ids 176 to 197 map to place codes "003" to "024", each id being 173 plus the
				// code, e.g. 176 gives "003" and 185 gives "012". An app_id outside that range
				// sends no cityCode and changes no stored values.
				int appId = 176;
				for (int i = 3; i <= 24; i++) {
					if (i < 10) {
						placecode = "00" + i;
					} else if (i < 100) {
						placecode = "0" + i;
					}
					keyPlaceCode.put(appId + "", placecode);
					appId++;
				}

				for (Map.Entry<String, String> entry : keyPlaceCode.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (key.equalsIgnoreCase(thisIntent
							.getStringExtra("app_id"))) {
						toTop.putExtra("cityCode", value);

						dataApplication.setCityCode("CityCode", value);
						dataApplication.setCurrentAppId("CurrentAppId",
								Integer.parseInt(key));
						break;
					}
				}

				startActivity(toTop);
				finish();
			}
		}
	}

	@Override
	public void onAllRoutesCompleted() {
	}

	/**
	 * Handles a tap on any pin by its id band. In drop-pin routing a tapped routing pin is
	 * removed, the whole route when it was the only one, and any other pin becomes the destination
	 * while only the start is placed. Otherwise group pins open the store list, drop pins the save
	 * and route callout, the opening store's pin and category pins the store callout; routing pins
	 * open nothing. displayStorePin and redrawMarkers call it directly to open a store's callout.
	 */
	@Override
	public void onAnnotationSelected(final SKAnnotation annotation) {
		lastClickPopup = annotation;
		lastPopupStoreId = annotation.getUniqueID();

		if (nextRouteLocation == NEXT_ROUTE_LOCATION_DROPPIN && routeMarkers != null) {
			// IDs from 200000 up to the single-store pins at 300000 are routing pins in this mode.
			// This test must stay ahead of the dispatch below, which reads the same range
			// differently.
			if (lastPopupStoreId >= MINIMUM_ROUTE_ID && lastPopupStoreId < MINIMUM_JUSTSTORE_ID) {
				// tapped a routing pin: remove it
				if (routeMarkers.size() == 1) {
					clearRoutes();
				} else {
					// routeStringList is parallel to routeMarkers, so the same index is removed
					// from both.
					int index = routeMarkers.indexOf(annotation);
					routeStringList.remove(index);

					routeMarkers.remove(annotation);
					mapView.deleteAnnotation(lastPopupStoreId);
					routing_info_layout.setVisibility(View.GONE);
					map_route_close_img.setVisibility(View.GONE);
					SKRouteManager.getInstance().clearCurrentRoute();
					lastStartCoordinate = null;
					// The endpoints are forgotten so the next createRouting records the new pair.
					lastEndCoordinate = null;
				}
				Toast.makeText(
						this,
						TravelDoorUtils.getStringWithLan(this,
								"skmap_pin_removed_", lang),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (routeMarkers.size() == 1) {
				try {
					SKCoordinate start = routeMarkers.get(0).getLocation();
					SKAnnotation routeMarker;
					SKCoordinate stop = annotation.getLocation();

					// A group pin's routing badge shows its store count, e.g. "5,9,12" gives 3;
					// other pins count as one store.
					if (lastPopupStoreId > MINIMUM_MULTI_ID) { // MULTIPLE PIN
						routeMarker = createRouteMarker(stop,
								R.drawable.pin_multiple, storeGroupAnnotation
										.get(lastPopupStoreId).split(",").length);
					} else { // NORMAL CATEGORIES
						routeMarker = createRouteMarker(stop,
								getLastDrawableId(), 1);
					}

					routeMarkers.add(routeMarker);
					mapView.addAnnotation(routeMarker,
							SKAnimationSettings.ANIMATION_NONE);
					createRouting(selectedRoute, start, stop);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A geofence store that shares its coordinate with others was drawn as a group pin with id
		// 300000 plus its id, so it takes this branch too.
		if ((lastPopupStoreId > MINIMUM_MULTI_ID)
				|| (geofencePin && multiGeoPin.length() > 0 && (lastPopupStoreId == (fromStoreId + MINIMUM_JUSTSTORE_ID)))) { // MULTIPLE PIN

			SKCoordinate coord = annotation.getLocation();

			String multiCode = storeGroupAnnotation.get(lastPopupStoreId);
			int storeCount = multiCode.split(",").length;
			// e.g. 5 stores at 150 px per row need 750 px; with 600 px available the list is 600
			// px high and scrolls.
			int neededHeight = storeCount * groupPinVaribleHeight;
			if (neededHeight > groupAvailableHeight) {
				neededHeight = groupAvailableHeight;
			}
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, neededHeight);
			group_list_layout.setLayoutParams(param);

			group_title_layout.setVisibility(View.VISIBLE);
			group_title_loading.setVisibility(View.VISIBLE);
			group_title_text.setVisibility(View.GONE);

			group_list_layout.setVisibility(View.VISIBLE);
			group_list_loading.setVisibility(View.VISIBLE);
			group_listview.setVisibility(View.GONE);

			/**
			 * Shift the map so that the group popup fits on screen
			 */
			SKCoordinate mapCenter = mapView.getMapCenter();
			double firstCenterLat = mapCenter.getLatitude();
			double pointToLat = mapView.pointToCoordinate(groupPinScreenPoint)
					.getLatitude();
			// addLat is how far the target screen point lies from the center in latitude;
			// subtracting it from the pin's latitude puts the pin at that point. e.g. center
			// 10.000 and point 9.996 give -0.004, so a pin at 20.000 gets center 20.004 and
			// appears lower on screen.
			double addLat = pointToLat - firstCenterLat;
			double newScreenHeight = coord.getLatitude() - addLat;

			SKCoordinate newCenterCoord = new SKCoordinate(newScreenHeight,
					coord.getLongitude());
			mapView.animateToLocation(newCenterCoord, 100);

			calloutView.setCustomView(groupPopupView) ;
			// Each popup is hidden before showAtLocation and shown 200 ms later, the same in every
			// branch below.
			groupPopupView.setVisibility(View.GONE);
			calloutView.setVerticalOffset(annotationOffset);
			calloutView.showAtLocation(coord, true);
			mapView.bringToFrontAnnotationWithID(lastPopupStoreId);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					groupPopupView.setVisibility(View.VISIBLE);
				}
			}, 200);

			// split returns at least one element, so the header with the count is shown whenever
			// storeGroupAnnotation had an entry.
			if (storeCount>0) {
				group_title_text.setText(getResources().getString(R.string.map_grouppin_header, storeCount));
				group_title_text.setVisibility(View.VISIBLE);
				group_title_loading.setVisibility(View.GONE);
			} else {
				group_title_layout.setVisibility(View.GONE);
			}

			GetStoresFromPin storeListTask = new GetStoresFromPin();
			storeListTask.execute(multiCode);
		}
		else if (lastPopupStoreId >= MINIMUM_DROP_ID && lastPopupStoreId <= MINIMUM_JUSTSTORE_ID) { // DROP IN LOCATION
			// Routing pins fall in this range and open no callout.
			if (lastPopupStoreId >= MINIMUM_ROUTE_ID) { // DROPPED LOCATION

			} else { // DROPPED PIN
				try {
					calloutView.setCustomView(dropPopupView);
					dropPopupView.setVisibility(View.GONE);
					calloutView.setVerticalOffset(annotationOffset);
					calloutView.showAtLocation(annotation.getLocation(), true);
					mapView.bringToFrontAnnotationWithID(lastPopupStoreId);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dropPopupView.setVisibility(View.VISIBLE);
						}
					}, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (justMapView
				&& lastPopupStoreId == fromStoreId + MINIMUM_JUSTSTORE_ID) { // Init Location

			map_store_name.setText(fromStoreName);

			map_info_rating.setRating(fromStoreRating);
			to_store_layout.setVisibility(View.GONE);

			calloutView.setCustomView(catPopupView);
			catPopupView.setVisibility(View.GONE);
			calloutView.setVerticalOffset(annotationOffset);
			calloutView.showAtLocation(annotation.getLocation(), true);
			mapView.bringToFrontAnnotationWithID(lastPopupStoreId);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					catPopupView.setVisibility(View.VISIBLE);
				}
			}, 200);

		} else { // STOREs
			try {
				if ((geofencePin && (lastPopupStoreId == fromStoreId + MINIMUM_JUSTSTORE_ID))) {
					map_store_name.setText(fromStoreName);
				} else {
					// A store missing from storeBeanHash throws here, and the catch leaves the
					// callout closed.
					LCO_storeBean store = storeBeanHash.get(lastPopupStoreId);
					map_store_name.setText(store.getStore_name());
				}

				// average rating of the store from the local database
				CreateDatabase helper = new CreateDatabase(this);
				try {
					CommentsDAO dao = new CommentsDAO(helper.open());
					Cursor c = dao.getAverageRankLCO(lastPopupStoreId);
					if (c.moveToFirst()) {
						float rate = c.getFloat(0);
						map_info_rating.setRating(rate);
					}
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					helper.close();
				}

				to_store_layout.setVisibility(View.VISIBLE);

				calloutView.setCustomView(catPopupView);
				catPopupView.setVisibility(View.GONE);

				calloutView.setVerticalOffset(annotationOffset);
				calloutView.showAtLocation(annotation.getLocation(), true);
				mapView.bringToFrontAnnotationWithID(lastPopupStoreId);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						catPopupView.setVisibility(View.VISIBLE);
					}
				}, 200);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    int campaignCategoryId;

    /**
     * Dispatches the map screen's buttons after BaseActivity has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_walk_layout:
                // The selector line slides back to walk only if drive was selected; the route is
                // then recalculated between the recorded endpoints.
                if (selectedRoute == ROUTE_DRIVE) {
                    TranslateAnimation animation = new TranslateAnimation(route_selector_line.getWidth(),0,0,0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }
                route_walk_img.setImageResource(R.drawable.map_walk_selected);
                route_walk_text.setTextColor(ContextCompat.getColor(this,R.color.skyscanner_blue_text));
                route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                route_drive_text.setTextColor(ContextCompat.getColor(this,R.color.map_unselected_black));
                selectedRoute = ROUTE_WALK;
                createRouting(selectedRoute, lastStartCoordinate, lastEndCoordinate);
                break;
            case R.id.map_drive_layout:
                if (selectedRoute == ROUTE_WALK) {
                    TranslateAnimation animation = new TranslateAnimation(0,route_selector_line.getWidth(),0,0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }
                route_walk_img.setImageResource(R.drawable.map_walk_unselected);
                route_walk_text.setTextColor(ContextCompat.getColor(this,R.color.map_unselected_black));
                route_drive_img.setImageResource(R.drawable.map_drive_selected);
                route_drive_text.setTextColor(ContextCompat.getColor(this,R.color.skyscanner_blue_text));
                selectedRoute = ROUTE_DRIVE;
                createRouting(selectedRoute, lastStartCoordinate, lastEndCoordinate);
                break;
            case R.id.start_navi_layout:
                // Starts real-GPS navigation on the current route, in pedestrian mode for walking,
                // hides the route panel and map buttons, switches to 3D and keeps the screen on
                // through the stop button until stopNavigation.
                SKNavigationSettings navigationSettings = new SKNavigationSettings();
                //real route navigation
                navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
                navigationSettings.setShowRealGPSPositions(true);
                navigationSettings.setSplitRouteEnabled(true);
                if (selectedRoute == ROUTE_WALK)
                    navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.PEDESTRIAN);
                SKNavigationManager mapNavigationManager = SKNavigationManager.getInstance();
                mapNavigationManager.setMapView(mapView);
                mapNavigationManager.setNavigationListener(this);
                trackFirebaseAnalyticsEvent("pages_function", "Map", "Navigation");
                mapNavigationManager.startNavigation(navigationSettings);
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
            // Closing the route panel also redraws all category pins.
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
            case R.id.location_btn:
                // From GPS_NONE: checks permission and GPS, then centers on the SK position at
                // zoom 18, or on the other known location, and advances to GPS_LOCATION; with no
                // location only a toast shows. A refused permission or GPS check breaks out and
                // leaves the state as it was.
                if (GPSStatus == GPS_NONE) {
                    if (!TravelDoorUtils.canAccessLocation(this)) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            TravelDoorUtils.showMessageOkCancelDialog(context, lang, TravelDoorUtils.getStringWithLan(context, "permission_location_current_", lang), new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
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
                            ActivityCompat.requestPermissions(this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
                            break;
                        }
                    } else {
                        trackFirebaseAnalyticsEvent("pages_function", "Map", "Current location");
                        if (TravelDoorUtils.checkGPSEnabled(locationManager, this, true, lang)) {
                            String otherCurrentLoc = getCurrentLocElseWhere();
                            Log.i("location_btn", "otherCurrentLoc : " + otherCurrentLoc);
                            if (currentPosition != null && mapView != null) {
                                mapView.getMapSettings().setCurrentPositionShown(true);
                                Log.i("location_btn", "current location from SK currentPosition");
                                mapView.centerOnCurrentPosition(18.0F, true, 1000); //center map according to new location
                                GPSStatus = GPSStatus + 1;
                                mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
                                // The position is saved so getCurrentLocElseWhere can use it
                                // later.
                                dataApplication.setGpsLocationLatitude(String.valueOf(currentPosition.getCoordinate().getLatitude()));
                                dataApplication.setGpsLocationLongitude(String.valueOf(currentPosition.getCoordinate().getLongitude()));
                            } else if (otherCurrentLoc.length() > 0) {
                                SKCoordinate coord = null;
                                try {
                                    // Without an SK position, updates are requested again and the
                                    // other known location is set as the current position.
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
                } else if (GPSStatus == GPS_LOCATION) {
                    // From GPS_LOCATION to GPS_COMPASS: the map rotates with the heading from the
                    // orientation sensor.
                    GPSStatus = GPSStatus + 1;
                    mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
                    startOrientationSensor();
                } else {
                    // From GPS_COMPASS back to GPS_NONE: sensor stopped, position marker hidden
                    // and the map turned to bearing 0 over one second.
                    trackFirebaseAnalyticsEvent("pages_function", "Map", "Compass");
                    resetGPSStatus();
                    mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
                    mapView.getMapSettings().setCurrentPositionShown(false);
                    mapView.animateToBearing(0, true, 1000);
                }
                // Reached for every state change; the permission and GPS refusals break before it.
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
                // parentCatWLatLngList is filled by setupMap in InitTask.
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
                // The all-display entry, item 0, is offered with at least two categories, or with
                // one category plus wifi spots.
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
                    int resId = getResources().getIdentifier(catItem.icon, "drawable", getPackageName());
                    boolean isOptTour = isOptionalTourText(catItem.name);

                    if (isOptTour && (catItem.icon == null || catItem.icon.length() <= 0)) {
                        resId = R.drawable.ca_tour_package;
                    }
                    // Optional tour categories are left out when removeOptionalTour is set, and
                    // get the tour icon when they have none of their own.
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
                            // Category items use the category id as item id, which onItemSelected
                            // looks up in parentCategoryHashMap.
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

    /**
     * Initializes the map library if needed, sets its connectivity mode from the internet check
     * and loads language, app id and city code. Without storage access it asks for permission, and
     * a grant restarts the activity. With it, location updates start, the offline packages listed
     * under Code<appId> are registered or a download is offered, map listeners are set, a tab-bar
     * launch waits for a first location behind a loading dialog, and InitTask finishes the view
     * setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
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

        // Mode 2 is chosen without internet and mode 1 with it; DownloadSKMap sets mode 1 again
        // before downloading.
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

        if (!TravelDoorUtils.canAccessStorage(context)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                TravelDoorUtils.showMessageOkCancelDialog(context, lang, TravelDoorUtils.getStringWithLan(context, "permission_storage_map_res_", lang), new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          ActivityCompat.requestPermissions(MapActivity.this, TravelDoorConstant.GENERAL_PERMS, TravelDoorConstant.REQUEST_GENERAL_PERMS);
                                      }
                                  }, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  }
                );
            } else {
                ActivityCompat.requestPermissions(this, TravelDoorConstant.GENERAL_PERMS, TravelDoorConstant.REQUEST_GENERAL_PERMS);
            }
        } else {
            startLocationListener();

            thisIntent = getIntent();
            // A geofence launch carries its app id as a string extra, which overrides the stored
            // one.
            if (thisIntent.getBooleanExtra("geofenceToMap", false)) {
                appId = Integer.parseInt(thisIntent.getStringExtra("app_id"));
            }
            String mapCode = dataApplication.getSKPreinstalledMapCode("Code" + appId);
            Log.i("MapActivity", "MapCode: " + mapCode);
            // Code<appId> holds comma-separated package codes; each one found offline is
            // registered and each missing one prompts a download, so mapDownloaded ends with the
            // result for the last code.
            String[] codeArr = mapCode.split(",");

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

            if (mapDownloaded) {
                // Only a launch from the tab bar waits for a first location behind a loading
                // dialog.
                if (getIntent().getBooleanExtra("fromTabbar", false)) {
                    finalizeGPSSetting = true;
                    loadingDialog = ProgressDialog.show(this, "", TravelDoorUtils.getStringWithLan(context, "general_loading_", lang), false, false);
                    checkLocation();
                }
            }
            new InitTask().execute("");
        }
    }

    /**
     * Keeps the latest position and reports it to the positioner once the map exists. The first
     * position away from latitude or longitude 0 during the loading wait ends it with
     * openSuggestCategory, so the category tasks may center on the user.
     */
    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        if (mapView == null) {
            Log.i("", "onCurrentPositionUpdate: mapview is null");
            return;
        }
        TravelDoorUtils.skPositionToString(currentPosition);
        this.currentPosition = currentPosition;
        SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
        if (finalizeGPSSetting && currentPosition.getCoordinate().getLatitude() != 0 && currentPosition.getCoordinate().getLongitude() != 0) {
            Log.i(TAG, "Setting center for the first time @onCurrentPositionUpdate " + currentPosition.getCoordinate().getLatitude() + " : " + currentPosition.getCoordinate().getLongitude());
            dismissLoadingFirstLocation(true);
        }
    }

    /**
     * Reaching the destination ends navigation and clears the route.
     */
    @Override
    public void onDestinationReached() {
        stopNavigation(true);
    }

    /**
     * Stops both location sources, then shuts the map library down after the activity is
     * destroyed; a failure there is only logged.
     */
    @Override
    protected void onDestroy() {
        if (currentPositionProvider != null)
            currentPositionProvider.stopLocationUpdates();
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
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

    /**
     * Replaces the shown pins with the chosen popup item: a parent category loads through
     * GenerateCategoryDetailsTask, WIFI and BOOKMARK through DisplayOtherCatPins, anything else
     * (the all item) shows every category. Fresh maps are created first because
     * clearCategoryMarkers(true) leaves them null and the tasks write into them. A full route is
     * cleared; a route with only its start pin stays.
     */
    @Override
    public void onItemSelected(CategoryItem item) {
        category_btn.setBackgroundResource(R.drawable.mcategory_white);
        clearCategoryMarkers(true);
        final int itemId = item.getItemId();

        categoryMarkers = new HashMap<>();
        groupMarkers = new HashMap<>();
        storeBeanHash = new HashMap<>();
        uniqCatLatLngHash = new HashMap<>();
        groupedLatLngHash = new HashMap<>();
        storeGroupAnnotation = new HashMap<>();
        lastDisplayCategory = itemId;
        if (routeMarkers != null && routeMarkers.size() > 1)
            clearRoutes();
        // show sub categories if there's any
        boolean hasSubCategory = parentCategoryHashMap.containsKey(itemId) ? true : false;
        if (hasSubCategory)
            new GenerateCategoryDetailsTask(false).execute(itemId, 1);
        else {
            if (itemId == WIFI)
                new DisplayOtherCatPins(WIFI).execute();
            else if (itemId == BOOKMARK)
                new DisplayOtherCatPins(BOOKMARK).execute();
            else {
                showAllCategoryMarkers(false);
                lastDisplayCategory = DISPLAYALL;
            }
        }

    }

    @Override
    public void onLibraryAlreadyInitialized() {
    }

    @Override
    public void onLibraryInitialized(boolean arg0) {
    }

    /**
     * A long press drops a pin at the pressed point or, in drop-pin routing, completes the route
     * there.
     */
    @Override
    public void onLongPress(SKScreenPoint point) {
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

    /**
     * Pauses the map view and compass sensor, then snapshots the map state into thisIntent with
     * NextIntent(null) and sets wakeUpFromSleep so onSurfaceCreated restores that snapshot.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapViewGroup != null)
            mapViewGroup.onPause();

        if (GPSStatus == GPS_COMPASS)
            stopOrientationSensor();

        wakeUpFromSleep = true;
        thisIntent = NextIntent(null);
    }

    /**
     * During navigation, re-routing keeps the route panel hidden.
     */
    @Override
    public void onReRoutingStarted() {
        if (navigationShowing) {
            map_route_close_img.setVisibility(View.GONE);
            routing_info_layout.setVisibility(View.GONE);
        }
    }

    /**
     * A storage grant restarts the activity without animation so onCreate takes the
     * storage-granted path. A location grant runs the first GPS check only while the loading wait
     * is on; a denial ends the wait.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TravelDoorConstant.REQUEST_GENERAL_PERMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, MapActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
            case TravelDoorConstant.REQUEST_LOCATION_PERMS:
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

    /**
     * Redraws all category pins on every resume once the map holder exists, and restarts the
     * compass sensor if it was in use.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "OnResume");
        super.onResume();
        if (mapViewGroup != null) {
            showAllCategoryMarkers(false);
            mapViewGroup.onResume();
        }
        if (GPSStatus == GPS_COMPASS)
            startOrientationSensor();
        Log.i(TAG, "OnResume ended");
    }

    /**
     * Zooms to the route with 123 dp and 55 dp offsets, sets English audio advice from files under
     * MAP_RES/Advisor, and shows time and distance. The start-navigation button is offered only
     * for routes from the current position. Unless a restore set backToMap, the callout, drop pins
     * and category pins are then cleared so only the route and its pins remain.
     */
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        Log.i("", "onRouteCalculationCompleted: " + routeInfo.toString());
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

        if (selectedRoute == ROUTE_WALK)
            SKRouteManager.getInstance().renderRouteAsPedestrian(routeInfo.getRouteID());

        if (nextRouteLocation == NEXT_ROUTE_LOCATION_CURRENT) {
            findViewById(R.id.navi_divider).setVisibility(View.VISIBLE);
            start_navi_layout.setVisibility(View.VISIBLE);
        } else
            start_navi_layout.setVisibility(View.GONE);

        try {

            // The estimated time is divided by 60 before formatDuration; the distance is divided
            // by 1000 as a float and labelled km, e.g. 2350 gives 2.35 before subStringCustom
            // trims the text.
            String minuText = TravelDoorUtils.formatDuration(routeInfo.getEstimatedTime() / 60, lang, getResources()) + " ";
            map_route_minute.setText(minuText);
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

        if (backToMap)
            backToMap = false;
        else
            clearAllMarkers(false);
    }

    /**
     * A failed route shows a toast and removes all routing pins and route state.
     */
    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode routeError) {
        Log.i("", "onRouteCalculationFailed: " + routeError.toString());
        Toast.makeText(MapActivity.this, TravelDoorUtils.getStringWithLan(MapActivity.this, "skmap_cant_route_", MapActivity.lang), Toast.LENGTH_SHORT).show();
        clearRoutes();
    }

    /**
     * values[0] of the orientation sensor is the azimuth in degrees, passed to the map as its
     * heading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        mapView.reportNewHeading(event.values[0]);

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
        Log.i("", "onServerLikeRouteCalculationCompleted: " + arg0.toString());

    }

    /**
     * Plays the audio advice files the navigator sends.
     */
    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] arg0, boolean arg1) {
        SKToolsAdvicePlayer.getInstance().playAdvice(arg0, 1);
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String arg0) {

    }

    /**
     * A tap on the map first closes an open callout; a tap with no callout open removes all
     * category and drop pins.
     */
    @Override
    public void onSingleTap(SKScreenPoint paramSKScreenPoint) {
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

    /**
     * App ids from 176 up index listCityName for the analytics event, e.g. 178 gives entry 2.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int currentAppId = dataApplication.getCurrentAppId("CurrentAppId");
        if (currentAppId >= 176) {
            String city = getResources().getStringArray(R.array.listCityName)[currentAppId - 176];
            trackFirebaseAnalyticsEvent("pages_function", "Map_city", city);
        }
        Log.i(TAG, "onStart");
    }

    /**
     * Leaving the screen stops navigation and removes every pin and route; onPause has already
     * saved the state that onSurfaceCreated restores.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (navigationShowing)
            stopNavigation(false);

        clearAllMarkers(true);
    }

    /**
     * Takes the map view once its surface exists and restores content in one of three ways:
     * redraws kept pins after onActivityResult, replays thisIntent after a pause or when it has
     * MapCenter or MapZoom, or centers on the city's saved coordinate. Without a downloaded map it
     * shows a fixed coordinate at zoom 0. Afterwards a geofence launch or a store launch draws
     * that store, and a plain launch shows the guide until it has been completed once.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapviewHolder) {
        Log.i(TAG, "onSurfaceCreated");
        mapView = skMapviewHolder.getMapSurfaceView();
        ((RelativeLayout) findViewById(R.id.map_background)).setVisibility(View.GONE);
        // Starts from an empty map so the restore steps below do not duplicate pins.
        mapView.deleteAllAnnotationsAndCustomPOIs();
        boolean reCreateMap = false;
        if (mapDownloaded) {
            mapView.getMapSettings().setCurrentPositionShown(true);
            mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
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
                    if (wakeUpFromSleep || thisIntent.hasExtra("MapCenter") || thisIntent.hasExtra("MapZoom")) {
                        reCreateMap = true;
                        reCreateMarkers();
                        wakeUpFromSleep = false;
                    } else {
                        String savedCoord = dataApplication.getSKPreinstalledMapCoord("Coord" + appId);
                        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(savedCoord), 0);
                        // OAHU_APPID is shown at zoom 17.5, every other app at 16.
                        if (appId == TravelDoorConstant.OAHU_APPID)
                            mapView.setZoom(17.5f);
                        else
                            mapView.setZoom(16f);
                        // If the first GPS check already came back negative, the loading wait ends
                        // here now that the map exists.
                        if (finalizeGPSSetting && !gpsEnabled)
                            dismissLoadingFirstLocation(false);
                    }
                }
            } catch (Exception e) {
                reCreateMap = false;
                e.printStackTrace();
                // Any restore failure leaves the map at zoom 0.
                mapView.setZoom(0f);
            }
        } else {
            mapView.animateToLocation(new SKCoordinate(1.306230, 103.844433), 0);
            mapView.setZoom(0);
        }
        if (getIntent().getBooleanExtra("geofenceToMap", false) && !reloadAnnotation) {
            clearAllMarkers(true);

            geofencePin = true;
            multiGeoPin = "";
            String geoPin = getIntent().getStringExtra("coordinate");
            try {
                fromStoreId = getIntent().getIntExtra("LCO_Store_id", 0);
                fromStoreName = getIntent().getStringExtra("storeName");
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

                    // Lists every store at the geofence coordinate; with more than one,
                    // multiGeoPin becomes their ids joined by ',' with the trailing comma cut, and
                    // a group pin replaces the single store pin.
                    Cursor totalStore = storeDAO.getTotalStoresWithCoordinate(geoPin);
                    if (totalStore.getCount() > 1 && totalStore.moveToFirst()) {
                        do {
                            multiGeoPin += totalStore.getInt(0) + ",";
                        } while (totalStore.moveToNext());
                        multiGeoPin = multiGeoPin.substring(0, multiGeoPin.length() - 1);
                    }
                    totalStore.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (createDatabase != null)
                        createDatabase.close();
                }

                if (multiGeoPin.equals("")) {
                    getStoreLocation(fromStoreId, fromStoreCatId, geoPin);
                } else {
                    SKCoordinate skCoord = TravelDoorUtils.stringToSKCoord(geoPin);
                    Log.i("geofence", "total store with that pin " + multiGeoPin);
                    onAnnotationSelected(storeMarker = createGroupMarker(skCoord, multiGeoPin, false));
                    mapView.animateToZoomLevel(16);
                    mapView.animateToLocation(skCoord, 100);
                    mapView.addAnnotation(storeMarker, SKAnimationSettings.ANIMATION_POP_OUT);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent().getIntExtra("LCO_Store_id", 0) != 0 && !reloadAnnotation) {

            // A store launch is skipped when the state was just restored from a snapshot, which
            // already holds its pin.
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
            // 0 means the guide has not been completed; step 5 of updateDrawable sets it to 1. An
            // old guide view is removed first so two are never stacked.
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
     * Rewrites a yyyy-MM-dd date as yyyy_MM_dd for the category task's day comparison; unparseable
     * text gives null.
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
     * Opens AddFavoriteSpotActivity for the last selected pin, passing its position as "lat:lng"
     * in geoPoint along with the map state from NextIntent.
     */
    public void savePin() {
        SKCoordinate dropPin = getLastTabCoordinate();
        Intent i = NextIntent(AddFavoriteSpotActivity.class);
        i.putExtra("geoPoint", dropPin.getLatitude() + ":" + dropPin.getLongitude());
        startActivity(i);
    }

    /**
     * Hides the bottom tab bar and slide menu and shows a back button that goes through onClick,
     * for the single-store view.
     */
    public void setNoTabbarView() {
        ((RelativeLayout) findViewById(R.id.driver_info_menu_bottom)).setVisibility(View.GONE);
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);
        slideMenu.setVisibility(View.GONE);
    }

    /**
     * Opens the route choice dialog with walking selected for the last selected pin, passing its
     * drawable and how many stores it stands for.
     */
    public void setWalkRoute() {
        // ids above 400000 belong to grouped pins
        if (lastPopupStoreId > MINIMUM_MULTI_ID)
            showNextRoutingOption(ROUTE_WALK, R.drawable.pin_multiple, getLastTabCoordinate(), storeGroupAnnotation.get(lastPopupStoreId).split(",").length);
        else
            showNextRoutingOption(ROUTE_WALK, getLastDrawableId(), getLastTabCoordinate(), 1);
    }

    /**
     * Starts one GenerateCategoryDetailsTask per located parent category. Only the last gets
     * displayMode 1, so it alone builds group pins and draws; execute runs AsyncTasks one after
     * another, so the earlier tasks have filled the shared maps by then.
     */
    public void showAllCategoryMarkers(boolean clearNClick) {
        if (parentCatWLatLngList != null) {
            int parentCatWLatLngSize = parentCatWLatLngList.size();
            for (int j = 0; j < parentCatWLatLngSize; j++) {
                int catId = parentCatWLatLngList.get(j).get_id();
                if (j >= parentCatWLatLngSize - 1) {
                    new GenerateCategoryDetailsTask(clearNClick).execute(catId, 1);
                } else {
                    new GenerateCategoryDetailsTask(clearNClick).execute(catId, 0);
                }
            }
        }
    }

    /**
     * Replaces any dialog tagged "dialog" and adds the new one to the back stack.
     */
    public void showDialogFragment(DialogFragment theDialogFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment f = getFragmentManager().findFragmentByTag("dialog");
        if (f != null)
            ft.remove(f);
        ft.addToBackStack("dialog");

        theDialogFragment.show(ft, "dialog");
    }

    /**
     * Builds the destination dialog with isCurrentLocationAvailable and hasFavPin as its two
     * flags, and the mode, drawable, point and store count for the first routing pin; multiPinId
     * carries a drawable id from every caller.
     */
    public void showNextRoutingOption(int routingOption, int multiPinId, SKCoordinate geoPoint, int pinAmount) {
        MapActivityDialog addFavFrag = new MapActivityDialog(isCurrentLocationAvailable(), TravelDoorUtils.hasFavPin(this, appId),
                routingOption, multiPinId, geoPoint, pinAmount);
        showDialogFragment(addFavFrag);
    }

	// 500 as the highest horizontal accuracy
	private static final double HIGHER_THAN_HORIZONTAL_ACCURACY = 500;
	
	/**
	 * Loads the stores behind a group pin from its comma-separated id string, with columns 0 to 4
	 * as id, name, rating, category and parent, and fills the group list. Rows that fail to read
	 * are skipped. A row click opens the store's detail screen, flagged as campaign when its name
	 * starts with campaign_query or its category is the campaign category.
	 */
	private class GetStoresFromPin extends AsyncTask<String, Integer, ArrayList<MapStoreBean>>{
		
		
		@Override
		protected ArrayList<MapStoreBean> doInBackground(String... params) {
			
			String StoreIds = params[0];

			CreateDatabase db = null;
			ArrayList<MapStoreBean> groupedLcoStoreList = new ArrayList<MapStoreBean>();
			
			Cursor cursor ;
			try{
				db = new CreateDatabase(context);

				LCO_storeDAO stroeDAO = new LCO_storeDAO(db.open());
				cursor = stroeDAO.getSimpleLCO_StoreByIds(StoreIds);
				if (cursor.moveToFirst()) {
					do {
						try{
							MapStoreBean item = new MapStoreBean(cursor.getInt(0),//StoreId
									cursor.getString(1),//StoreName
									cursor.getFloat(2) //rating
									,cursor.getInt(3)//catid
									,cursor.getInt(4)//parentid
									);
							groupedLcoStoreList.add(item);
						}catch(Exception e){
							e.printStackTrace();
						}
						
					} while (cursor.moveToNext());

				}
				cursor.close();
			
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if (db != null)
				 db.close();
			}
			
			return groupedLcoStoreList;
		}
		 /**
		  * Orders stores by rating, highest first.
		  */
		 public class RatingComparator implements Comparator<MapStoreBean> {    
				@Override
				public int compare(MapStoreBean left, MapStoreBean right) {    
		            return right.getStore_rating().compareTo(left.getStore_rating());    
		            }
		    }

		@Override
		protected void onPostExecute(ArrayList<MapStoreBean> result) {
			// An empty result hides the list and its spinner, leaving only the header.
			if(result.size()>0){
				lastGroupedLcoStoreList = result;
				multiStorePinAdapter = new MultiStorePinAdapter(lastGroupedLcoStoreList);
				group_listview.setAdapter(multiStorePinAdapter);
				group_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String tempStoreName =	lastGroupedLcoStoreList.get(position).getStore_name();
						Intent i=NextIntent(StoreWithMapActivity.class);
						i.putExtra("LCO_Store_id", lastGroupedLcoStoreList.get(position).getStore_id());
						i.putExtra("map_to_detail", "map_to_detail");
						if(tempStoreName.startsWith(getString(R.string.campaign_query))){
							i.putExtra("isCampaignCategory", true);
						}else{
							if(lastGroupedLcoStoreList.get(position).getCategory_id()==campaignCategoryId){
								i.putExtra("isCampaignCategory", true);
							}
						}
						startActivity(i);
					}

				});
				multiStorePinAdapter.notifyDataSetChanged();
				
				group_listview.setVisibility(View.VISIBLE);
				group_list_loading.setVisibility(View.GONE);
					 
			}else {
				group_listview.setVisibility(View.GONE);
				group_list_loading.setVisibility(View.GONE);
			}
		}

		
		
	}
	

	/**
	 * A position counts as valid when neither coordinate is exactly 0; a null position or
	 * coordinate is caught and gives false.
	 */
	@SuppressWarnings("deprecation")
	public boolean skCurrentPositionValid(SKPosition skPosition) {

		boolean validLocation = false;
		try {
			if (skPosition.getCoordinate().getLatitude() != 0.0 && skPosition.getCoordinate().getLongitude() != 0.0)
				validLocation = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validLocation;
	}

	/*
	 * Check whether the location is valid and has a horizontal accuracy
	 * better than the threshold
	 * 
	 * @PARAM SKPosition
	 */
	public boolean skHigherAccurayPosition(SKPosition skPosition) {
		boolean	isHigherAccuracyPositio = false;
		try {
			// The threshold is strict, e.g. an accuracy of 120 passes and 500 fails.
			if (skCurrentPositionValid(skPosition)
					&& skPosition.getHorizontalAccuracy() < HIGHER_THAN_HORIZONTAL_ACCURACY
					&& skPosition.getHorizontalAccuracy() < HIGHER_THAN_HORIZONTAL_ACCURACY) {
				isHigherAccuracyPositio = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHigherAccuracyPositio;
	}

	/**
	 * Ends navigation and restores the 2D map and buttons. With stopNavi, as when the destination
	 * is reached, the route is cleared; otherwise the route panel is shown again.
	 */
	public void stopNavigation(boolean stopNavi) {
		navigationShowing = false;

		 mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		 navi_stop_btn.setVisibility(View.GONE);
		 navi_stop_btn.setKeepScreenOn(false);
		 navi_stop_btn.setOnClickListener(null);
		 location_btn.setVisibility(View.VISIBLE);
		 category_btn.setVisibility(View.VISIBLE);

		SKNavigationManager.getInstance().stopNavigation();
		// Clear routes, or keep the route info visible
		if (stopNavi) {
			this.clearRoutes();
		} else {
			map_route_close_img.setVisibility(View.VISIBLE);
			routing_info_layout.setVisibility(View.VISIBLE);
		}
	}
	
	public void toStore(){
		Intent i=NextIntent(StoreWithMapActivity.class);
		// store ids above 300000 carry an offset of 300000
		if(lastPopupStoreId>MINIMUM_JUSTSTORE_ID)
		{
			// e.g. pin 300042 opens store 42, while a category pin 42 already is store 42.
			i.putExtra("LCO_Store_id", (lastPopupStoreId-MINIMUM_JUSTSTORE_ID));
		}
		else
		{
			i.putExtra("LCO_Store_id", lastPopupStoreId);
		}
		// storeBeanHash is keyed by the store id; without its bean, the store's own pin gives its name and category
		LCO_storeBean storeBean=storeBeanHash == null ? null : storeBeanHash.get(i.getIntExtra("LCO_Store_id", 0));
		String tempStoreName = storeBean == null ? fromStoreName : storeBean.getStore_name();
		if(tempStoreName.startsWith(getString(R.string.campaign_query))){
			i.putExtra("isCampaignCategory", true);
		}else{
			if((storeBean == null ? fromStoreCatId : storeBean.getCategory_id())==campaignCategoryId){
				i.putExtra("isCampaignCategory", true);
			}
		}

		i.putExtra("map_to_detail", "map_to_detail");
		startActivity(i);
	}
	
	
	/**
	 * Row views for the group list, kept in each row's tag so reused rows skip findViewById.
	 */
	static class ViewHolder {
	    public ImageView multistore_category;
	    public TextView multistore_name;
	    public RatingBar multistore_rating;
	}

	/**
	 * Adapter for the group popup list; each row shows the category icon from getPopupGroupIconCat
	 * and the store name.
	 */
	public class MultiStorePinAdapter extends ArrayAdapter<MapStoreBean> {

		private List<MapStoreBean> groupedLcoStoreList;

		public MultiStorePinAdapter(List<MapStoreBean> groupedLcoStoreList) {
			super(context, R.layout.map_multistore_item, groupedLcoStoreList);
			this.groupedLcoStoreList = groupedLcoStoreList;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder;
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.map_multistore_item, parent, false);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.multistore_category = (ImageView) rowView.findViewById(R.id.multistore_category);
				viewHolder.multistore_name = (TextView) rowView.findViewById(R.id.multistore_name);
				viewHolder.multistore_rating = (RatingBar) rowView.findViewById(R.id.multistore_rating);
				rowView.setTag(viewHolder);
			}

			else {
			    viewHolder = (ViewHolder) rowView.getTag();
			}
			// fill data
			MapStoreBean storeDTO = groupedLcoStoreList.get(position);
			int iconID = getPopupGroupIconCat(storeDTO.getCategory_id(), storeDTO.getCategory_parentid());
			viewHolder.multistore_category.setImageResource(iconID);
			viewHolder.multistore_name.setText(storeDTO.getStore_name());

			return rowView;
		}

	}

	

	/**
	 * A 100 ms vibration plus a short toast, used for the long-press hints on the map buttons.
	 */
	public void vibrateWithToast(int resId) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		Toast.makeText(MapActivity.this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves name inside dirPath and throws IOException when the result lies outside it.
	 * Appending "_" and taking the parent makes dir the folder itself when dirPath ends in a
	 * separator, e.g. "/maps/" gives "/maps", and its parent folder otherwise. A name such as
	 * "../x" resolves outside and throws; "CODE.skm" passes.
	 */
	private static File fileInDir(String dirPath, String name) throws IOException {
		File dir = new File(dirPath + "_").getAbsoluteFile().getParentFile().getCanonicalFile();
		File file = new File(dirPath + name).getCanonicalFile();
		String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
		if (!file.getPath().startsWith(prefix)) {
			throw new IOException("Invalid map file name: " + name);
		}
		return file;
	}

	/**
	 * Downloads the offline map for appId: fetches the app's map code and coordinate, stores them
	 * under Code<appId> and Coord<appId>, downloads the package's four files behind a progress
	 * dialog and registers the package. A failed file transfer returns null, an empty server
	 * answer returns "", and onPostExecute moves the map only when a coordinate was received.
	 */
	private class DownloadSKMap extends AsyncTask<String, Integer, String> {

		ProgressDialog	progressDialog;
		int		appId;

		String	mapCode;
		String	mapCoordinate;

		private DownloadSKMap(int appId) {
			this.appId = appId;
		}

		@Override
		protected String doInBackground(String... params) {
			/*
			 * initialize SKMaps library on first start
			 */
			if (!SKMaps.getInstance().isSKMapsInitialized()) {
				TravelDoorUtils.initializeSKMapLibrary(dataApplication, TravelDoorConstant.MAP_RES,
						(byte) 1, MapActivity.this);
			}
			// Downloads need connectivity mode 1 whatever onCreate chose.
			SKMaps.getInstance().setConnectivityMode((byte) 1);

			Log.i("DownloadSKMap", "Downloading app Id: " + appId);

			try {
				String getTotalURLString = new ApiTravelDoor().downloadFileFromURL(appId);
				String getTotalURLData = TravelDoorUtils.getDataFromInternet(getTotalURLString);

				// An empty response ends the task with "" and leaves the map coordinate unset.
				if (getTotalURLData.length() < 1) {
					return "";
				}
				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;
				OutputStream outputStream = null;
				// fetch straight away from received url
				try {

					/* Download sk maps */

					JSONObject appToDlUrlsJObj = new JSONObject(getTotalURLData);
					mapCode = appToDlUrlsJObj.getString("zentatec_mapcode"); // zentatec_mapcode
					mapCoordinate = appToDlUrlsJObj.getString("map_coordinate"); // mapcoordinate
					Log.i("DownloadSKMap", "- appToDlUrlsJObj - mapCode:" + mapCode + "  mapCoordinate:" + mapCoordinate);

					dataApplication.setSKPreinstalledMapCode("Code" + appId, mapCode);
					dataApplication.setSKPreinstalledMapCoord("Coord" + appId, mapCoordinate);

					// City code 90 with a map code of 20 characters or fewer uses the fixed
					// package code below.
					boolean isJPMap = Integer.parseInt(cityCode) == 90;
					if (isJPMap && mapCode.length() <= 20)
						mapCode = "JP_138_3872_36_6332_137_9553_37_1849";

					SKPackageURLInfo info = SKPackageManager.getInstance().getURLInfoForPackageWithCode(mapCode,
							TravelDoorConstant.LOCAL_MAP_VERSION, isJPMap);

					HashMap<String, URL> mapDetailDlUrl = new HashMap<String, URL>();

					mapDetailDlUrl.put(".skm", new URL(info.getMapURL()));
					mapDetailDlUrl.put(".txg", new URL(info.getTexturesURL()));
					mapDetailDlUrl.put(".ngi", new URL(info.getNgiFileURL()));
					mapDetailDlUrl.put(".ngi.dat", new URL(info.getNgiDatFileURL()));

					Log.i("DownloadSKMap", "- mapDetailDlUrl -\n" + mapDetailDlUrl.toString());

					// The first pass only adds up the Content-Length of the four files, so
					// progress can be shown over the whole set.
					int totaldlFilesSize = 0;

					for (URL downloadURL : mapDetailDlUrl.values()) {
						urlConnection = (HttpURLConnection) downloadURL.openConnection();
						urlConnection.connect();
						totaldlFilesSize += urlConnection.getContentLength();
						urlConnection.disconnect();
					}
					Log.i("DownloadSKMap", "total to download file szie " + totaldlFilesSize);

					File mapPathdir = new File(mapDownloadPath);
					if (!mapPathdir.exists())
						mapPathdir.mkdirs();

					int dataDownloaded = 0;

					// loop sk maps here
					for (Map.Entry<String, URL> eachDlMap : mapDetailDlUrl.entrySet()) {

						// a failed file transfer ends the task with null
						try {
							// Each file is saved as the package code plus its key, e.g. CODE plus
							// ".ngi.dat".
							String outFile = eachDlMap.getKey();
							URL downloadURL = eachDlMap.getValue();

							Log.i("DownloadSKMap", "---> DOWNLOADING... " + downloadURL);

							urlConnection = (HttpURLConnection) downloadURL.openConnection();
							urlConnection.connect();

							inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);

							// Output stream
							outputStream = new FileOutputStream(fileInDir(mapDownloadPath, mapCode + outFile), false);

							byte data[] = new byte[8192];
							int count;
							while ((count = inputStream.read(data)) != -1) {
								dataDownloaded += count;
								// Percent of all files, e.g. 10 MB read of 40 MB total gives 25.
								// Multiplying by 100L keeps large byte counts from overflowing
								// int.
								long publishValue = (dataDownloaded * 100L) / totaldlFilesSize;
								publishProgress((int) publishValue);
								outputStream.write(data, 0, count);
							}

							Log.i("DownloadSKMap", "---> DOWNLOADED ABOVE URL ENDED... ");
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}

						// Streams are closed per file inside the loop; the finally below only
						// covers those left open when an exception stops the loop.
						outputStream.flush();
						outputStream.close();
						inputStream.close();
						urlConnection.disconnect();
					}

					// loop sk maps ends here ------------

					SKPackageManager.getInstance().addOfflinePackage(mapDownloadPath, mapCode);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (outputStream != null)
							outputStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// delete the city's android_map and map_routing folders
			try {

				// Reached unless the task returned early; it deletes the android_map and
				// map_routing folders under ROOT_APP_PATH/<lang>/<cityCode>.
				File lcoDir = new File(TravelDoorConstant.ROOT_APP_PATH + "/" + lang + "/" + cityCode);
				TravelDoorUtils.deleteDir(new File(lcoDir, "android_map"));
				TravelDoorUtils.deleteDir(new File(lcoDir, "map_routing"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Closes the progress dialog; on success marks the map downloaded and moves to the
		 * received coordinate, zoom 17.5 for OAHU_APPID and 16 otherwise.
		 */
		protected void onMapDownloaded(String result) {
			progressDialog.dismiss();
			// A null result or a missing map coordinate counts as failure.
			if(result != null && mapCoordinate != null){
				mapDownloaded = true;
		
			SKCoordinate storeLocation	=TravelDoorUtils.stringToSKCoord(mapCoordinate);

				mapView.animateToLocation(storeLocation, 0);
				
				if(appId == TravelDoorConstant.OAHU_APPID){
					mapView.setZoom(17.5f);
				}else
					mapView.setZoom(16);
					
				
														}
		}

		/**
		 * At 100 percent the message switches to the unzip text; below it the final message is the
		 * getStringWithLan download text.
		 */
		protected void updateDownloadProgress(Integer... progress) {
			int prog = progress[0];
			if (prog >= 100) {
				if (lang.equals("001"))
					progressDialog.setMessage(MapActivity.this.getText(R.string.select_country_unzip_jp));
				else
					progressDialog.setMessage(MapActivity.this.getText(R.string.select_country_unzip_en));
				progressDialog.setProgress(100);
			}
			else {
				if (lang.equals("001"))
					progressDialog.setMessage(MapActivity.this.getText(R.string.general_download_progress_jp));
				else
					progressDialog.setMessage(MapActivity.this.getText(R.string.general_download_progress_en));

				progressDialog.setProgress(prog);
			}
			if (prog < 100)
				progressDialog.setMessage(TravelDoorUtils.getStringWithLan(MapActivity.this,
						"general_download_progress_", lang));
		}

		/**
		 * Shows a non-cancelable horizontal progress dialog without the n/max numbers.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MapActivity.this);

			progressDialog.setTitle(TravelDoorUtils.getStringWithLan(MapActivity.this, "map_routing_download_", lang));
			progressDialog.setMessage(TravelDoorUtils.getStringWithLan(MapActivity.this,
					"general_download_progress_", lang));
			progressDialog.setProgress(0);
			progressDialog.setProgressNumberFormat(null);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateDownloadProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {
			onMapDownloaded(result);
		}

	}


	/**
	 * Uploads gpsData for gpsAppId behind a loading dialog. If the dialog cannot be shown the
	 * upload is skipped; a missing account (id 0) or device id is sent as the string "null". A
	 * successful upload clears savedGpsArr.
	 */
	private class PostDataGPSToServerSync extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		boolean preExecFailed = false;
		int gpsAppId;
		ArrayList<String> gpsData;

		public PostDataGPSToServerSync(int gpsAppId, ArrayList<String> gpsData){
			this.gpsAppId = gpsAppId;
			this.gpsData = gpsData;
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")) + "...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				preExecFailed = true;
			}
		}

		protected Boolean doInBackground(String... params) {
			if(preExecFailed){
				return false;
			}
			Boolean success = false;
			int userId = dataApplication.getAccount_ID("Account_ID");
			String loginUserId = null;
			if(userId != 0){
				loginUserId = Integer.toString(userId);
			}
			loginUserId = loginUserId == null ? "null" : loginUserId;
			String deviceId = TravelDoorUtils.deviceId(context);
			deviceId = deviceId == null ? "null" : deviceId;
			try {
				success = PostDataGPSToServer(loginUserId, "android", gpsAppId + "", gpsData, deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return success;
		}

		protected void onPostExecute(Boolean result) {
			// Without a dialog nothing was uploaded, so nothing is cleared.
			if(progressDialog == null)
				return;
			if(result){
				savedGpsArr.clear();
			}
			try{
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the app's wifi stores or bookmarked stores and builds their pins with
	 * getAnnotationHash into the shared categoryMarkers, then draws them on the UI thread. Other
	 * ids build nothing, and these pins are not grouped by coordinate.
	 */
	private class DisplayOtherCatPins extends AsyncTask<Integer, Void, HashMap<Integer, SKAnnotation>> {

		private int specialCatId;
		public DisplayOtherCatPins(int specialCatId) {
			this.specialCatId = specialCatId;
		}

		@Override
		protected HashMap<Integer, SKAnnotation> doInBackground(Integer... arg) {
			CreateDatabase createDB = new CreateDatabase(context);
			try {
				if (childParentCatHashMap == null) {
					getChildParentCatRelation();
				}
				if(specialCatId == WIFI){
					LCO_storeDAO storeDAO = new LCO_storeDAO(createDB.open());
					Cursor storeCursor = storeDAO.getWifiLCO_Store(1, appId);
					if (storeCursor.moveToFirst()) {
						ArrayList<LCO_storeBean> storeBeanList = DataBaseUtils.getLCO_StoreByCategory_id(storeCursor);
						getAnnotationHash(storeBeanList);
					}
					storeCursor.close();
				} else {
					if(specialCatId == BOOKMARK) {
						BookMarkDAO bmDAO = new BookMarkDAO(createDB.open());
						Cursor bookmarkCursor = bmDAO.getBookmarkedStore(appId);
						if (bookmarkCursor.moveToFirst()) {
							try {
								ArrayList<LCO_storeBean> storeBeanList = DataBaseUtils.getLCO_StoreByCategory_id(bookmarkCursor);
								getAnnotationHash(storeBeanList);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						bookmarkCursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					createDB.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return categoryMarkers;
		}

		@Override
		protected void onPostExecute(HashMap<Integer, SKAnnotation> map) {
			addCategoryMarkers(map, null);
			checkRemoveGuide();
		}
	}



	/**
	 * Builds the pins for one parent category: stores whose date range includes today get a
	 * category pin, stores sharing a coordinate are merged into a group, and with displayMode 1
	 * the group pins are built and everything is drawn. With useCurrentPosition it also looks for
	 * a store within 1000 m of the current position to center the map there.
	 */
	private class GenerateCategoryDetailsTask extends AsyncTask<Integer, Void, HashMap<Integer, SKAnnotation>> {
		int displayMode = 1;
		boolean useCurrentPosition = false;
		SKCoordinate currentCoord = null;
		boolean nearCurrent = false;

		private GenerateCategoryDetailsTask(boolean useCurrentPosition){
			this.useCurrentPosition = useCurrentPosition;
			if(useCurrentPosition){
				try {
					// currentCoord stays null when there is no position yet.
					currentCoord = currentPosition.getCoordinate();
				} catch (Exception e) {
					Log.e(TAG, "Error getting currentPosition.");
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute(){
			// Only the first task creates the dialog; later ones reuse it until the drawing task
			// dismisses it.
			if(catPd == null){
				catPd = new ProgressDialog(context);
				catPd.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")) + "...");
				catPd.show();
			}
		}

		@Override
		protected HashMap<Integer, SKAnnotation> doInBackground(Integer... catDataParam) {
			final int catId = catDataParam[0];
			SKAnnotation annotation = null;
			displayMode = catDataParam[1];

			CreateDatabase createDatabase = null;
			try {
				createDatabase = new CreateDatabase(context);
				// All pins built in this call share one annotation view with the category's
				// drawable.
				int categoryDrawableId = getCategoryDrawableId(catId);
				DataBaseCommon dbCommon = new DataBaseCommon(createDatabase.open());
				Cursor storeCursor = dbCommon.getLCO_StoreByCategory_id(catId);
				List<LCO_storeBean> storeBeanList = DataBaseUtils.getLCO_StoreByCategory_id(storeCursor);
				storeCursor.close();
				// The markers, their lookup maps and the pin views are shared with the UI thread.
				// Its clearing and pin building take the same lock.
				synchronized (MapActivity.this) {
					annotationView = new SKAnnotationView();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					pinRelativeView = (RelativeLayout)inflater.inflate(R.layout.pin_category_view, null, false);
					pinImageView = (ImageView)pinRelativeView.findViewById(R.id.pin_category_image);
					pinImageView.setImageResource(categoryDrawableId);
					annotationView.setView(pinRelativeView);

					if(categoryMarkers == null)
						categoryMarkers = new HashMap<>();
					if(groupMarkers == null)
						groupMarkers = new HashMap<>();
					if(storeBeanHash == null){
						storeBeanHash = new HashMap<>();
					}
					if(uniqCatLatLngHash == null) {
						uniqCatLatLngHash = new HashMap<>();
					}

					if(groupedLatLngHash == null){
						groupedLatLngHash = new HashMap<>();
					}
					if(storeGroupAnnotation == null){
						storeGroupAnnotation = new HashMap<>();
					}
					String dateName = TravelDoorUtils.getNameByTime();
					// A store is kept only when its start date is on or before today and its end
					// date on or after it, compared at day precision.
					for(int i = 0; i < storeBeanList.size(); i++){
						SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");
						Date startDate = null,currentDate= null,endDate = null;
						String endDateStr = parseStartDateFormat(storeBeanList.get(i).getStore_end_date());
						df.setTimeZone(TimeZone.getDefault());
						String startDateStr = parseStartDateFormat(storeBeanList.get(i).getStore_start_date());
						//below startDate is initial starting date and endDate is end date of the event..
						try {
							startDate = df.parse(startDateStr);
							currentDate = df.parse(dateName);
							endDate = df.parse(endDateStr);
						} catch (Exception e) { // an unreadable date (parsed to null) hides this store only
							e.printStackTrace();
							continue;
						}
						// A store on its end date gives endffTime 0 and is kept; one that ended
						// the day before gives a positive value and is hidden.
						long startffTime = currentDate.getTime()-startDate.getTime();
						long endffTime = currentDate.getTime()-endDate.getTime();
						if(startffTime >= 0  && endffTime <= 0){
							LCO_storeBean lcoStore = storeBeanList.get(i);
							int storeId = lcoStore.get_id();

							String key = lcoStore.getCoordinate();
							SKCoordinate latlng = TravelDoorUtils.stringToSKCoord(lcoStore.getCoordinate());
							// Three stores 5, 9 and 12 at one coordinate: 5 gets a pin and a uniq
							// entry, 9 turns the entry into group "5,9" and removes pin 5, and 12
							// extends it to "5,9,12". The maps are shared, so stores from
							// categories loaded earlier merge too.
							if(groupedLatLngHash.containsKey(key)){
								String value = groupedLatLngHash.get(key);
								value += "," + storeId;
								groupedLatLngHash.put(key, value);
							} else {
								if(uniqCatLatLngHash.containsKey(key)){
									int prevId = uniqCatLatLngHash.get(key);
									String value = prevId + "," + storeId;
									groupedLatLngHash.put(key, value);
									categoryMarkers.remove(prevId);
									uniqCatLatLngHash.remove(key);
								} else {
									uniqCatLatLngHash.put(key, storeId);
									annotation = createCategoryMarker(latlng, storeId, annotationView);
									categoryMarkers.put(storeId, annotation);
								}
							}
							// The distance is checked only until the first store within 1000 m is
							// found.
							if(useCurrentPosition && !nearCurrent){
								try {
									double distMeters = SKGeoUtils.calculateAirDistanceBetweenCoordinates(currentCoord, latlng);
									if(distMeters <= 1000.00){
										nearCurrent = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							storeBeanHash.put(storeId, lcoStore);
						}
					}
					// Only the drawing task turns the collected groups into pins, numbered from
					// 400001.
					if(displayMode == 1){
						for(Map.Entry<String, String>  subMap : groupedLatLngHash.entrySet()){
							SKCoordinate latlng = TravelDoorUtils.stringToSKCoord(subMap.getKey());
							createGroupMarker(latlng, subMap.getValue(), true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure null is returned, and onPostExecute then draws only the group pins.
				return null;
			} finally {
				try {
					if(createDatabase != null)
						createDatabase.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return categoryMarkers;
		}
		
		@Override
		protected void onPostExecute(HashMap<Integer, SKAnnotation> map) {
			// nearCurrent centers on the user and puts the location button into GPS_LOCATION;
			// otherwise a requested position check falls back to the city's saved coordinate.
			if(nearCurrent){
				mapView.getMapSettings().setCurrentPositionShown(true);
				mapView.animateToLocation(currentPosition.getCoordinate(), 1500);
				GPSStatus = GPS_LOCATION;
				mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
				dataApplication.setGpsLocationLatitude(
			              String.valueOf(currentPosition.getCoordinate().getLatitude()));
				dataApplication.setGpsLocationLongitude(
			              String.valueOf(currentPosition.getCoordinate().getLongitude()));
				locationBtnDrawable(GPSStatus);

			} else if(useCurrentPosition){
				String coordString = dataApplication.getSKPreinstalledMapCoord("Coord" + appId);
				if(coordString.length() > 0){
					try {
						mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(coordString), 0);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if(displayMode == 1){
				// The dialog closes after 10 ms per drawn pin, e.g. 30 category and 4 group pins
				// give 340 ms; the dismissal runs from the Timer thread.
				int displayTotalMs = 0;
				if(map != null)
					displayTotalMs = map.size()*10;
				addCategoryMarkers(map, groupMarkers);
				if(groupMarkers != null && groupMarkers.size() > 0)
					displayTotalMs += groupMarkers.size()*10;
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						if(catPd != null){
							catPd.dismiss();
							catPd = null;
						}
						t.cancel();
					}
				}, displayTotalMs);
				checkRemoveGuide();
			}
		}
	}







	/**
	 * Route destination dialog: each choice places the first routing pin at catLatLong through
	 * setRoutingValue and decides where the second point comes from. activity is taken from
	 * getActivity() again in each callback before use.
	 */
	@SuppressLint("ValidFragment")
	public static class MapActivityDialog extends MapDestinationDialog {
		private final int  routeType;
		private final int drawableId;
		private final SKCoordinate catLatLong;
		private final int noOfStore;
		private MapActivity activity = (MapActivity) getActivity() ;

		public MapActivityDialog(boolean displayFavourites, boolean displayDropPin, int  routeType, int drawableId, SKCoordinate catLatLong, int noOfStore){
			super(displayFavourites, displayDropPin);
			this.routeType = routeType;
			this.drawableId = drawableId;
			this.catLatLong = catLatLong;
			this.noOfStore = noOfStore;
		}

		@Override
		public void currentLocation () {
			// With location access, GPS on and a known position, routes at once from the current
			// position to the pin; otherwise asks for permission or shows a no-location toast.
			activity = ((MapActivity) getActivity());
			if (!TravelDoorUtils.canAccessLocation(activity)) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
					TravelDoorUtils.showMessageOkCancelDialog(activity.context, lang
					, getResources().getString(R.string.permission_location_current_jp)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
				}
			} else {
				if(TravelDoorUtils.checkGPSEnabled(activity.locationManager, activity, true, lang)) {
					if (activity.currentPosition != null) {
						activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_CURRENT, drawableId, catLatLong, noOfStore);
						activity.createRouting(routeType, activity.currentPosition.getCoordinate(), catLatLong);
					} else {
						Toast.makeText(activity, TravelDoorUtils.getStringWithLan(activity, "skmap_no_current_location_", lang), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void dropPin() {
			activity = ((MapActivity) getActivity());
			// The route completes when the user then taps the map or a pin, through addTapMarker
			// or onAnnotationSelected.
			activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_DROPPIN, drawableId, catLatLong, noOfStore);
		}

		@Override
		public void favoriteLocation() {
			activity = ((MapActivity) getActivity());
			activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_FAV, drawableId, catLatLong, noOfStore);
			// The map screen finishes and FavoriteActivity opens with forRouting and the first
			// pin's details; reCreateMarkers reads prevCoord, prevDrawable and prevNoOfStore when
			// the map opens again with them.
			Intent intent = activity.NextIntent(FavoriteActivity.class);
			intent.putExtra("forRouting", true);
			intent.putExtra("prevCoord", catLatLong.toString());
			intent.putExtra("prevDrawable", drawableId);
			intent.putExtra("prevNoOfStore", noOfStore);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}

    /**
     * doInBackground looks up the views and computes pin and popup sizes; onPostExecute wires
     * listeners, inflates the three callout bodies, applies language texts and loads categories.
     * onCreate starts it once the layout is set.
     */
    private class InitTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            //get all Ui elements
            slideMenu = (ImageView) findViewById(R.id.slide_menu);
            map_title = (TextView) findViewById(R.id.map_title);
            map_help_image = (ImageView) findViewById(R.id.map_help_image);
            favorite_image = (ImageView) findViewById(R.id.favorite_image);
            location_btn = (ImageView) findViewById(R.id.location_btn);
            category_btn = (ImageView) findViewById(R.id.category_btn);
            category_popup_overlay = (Button) findViewById(R.id.category_popup_overlay);
            routing_info_layout = (RelativeLayout) findViewById(R.id.routing_info_layout);
            map_walk_layout = (LinearLayout) findViewById(R.id.map_walk_layout);
            route_walk_img = (ImageView) findViewById(R.id.route_walk_img);
            route_walk_text = (TextView) findViewById(R.id.route_walk_text);
            route_drive_img = (ImageView) findViewById(R.id.route_drive_img);
            route_drive_text = (TextView) findViewById(R.id.route_drive_text);
            map_drive_layout = (LinearLayout) findViewById(R.id.map_drive_layout);
            route_selector_line = findViewById(R.id.route_selector_line);
            map_route_km = (TextView) findViewById(R.id.map_route_km);
            map_route_minute = (TextView) findViewById(R.id.map_route_minute);
            start_navi_layout = (RelativeLayout) findViewById(R.id.start_navi_layout);
            map_start_navi_text = (TextView) findViewById(R.id.map_start_navi_text);
            map_route_close_img = (ImageView) findViewById(R.id.map_route_close_img);
            navi_stop_btn = (Button) findViewById(R.id.navi_stop_btn);
            final float mapDensity = metrics.density;
            // e.g. density 3 gives annotationHeight 192 px and annotationOffset 192 - 60 = 132 px.
            annotationHeight = (int) (64 * mapDensity);
            annotationOffset = annotationHeight - (int) (20 * mapDensity);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pinRelativeView = (RelativeLayout) inflater.inflate(R.layout.pin_category_view, null, false);
            pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
            if (lang.equals("001")) {
                savePin = getResources().getString(R.string.map_add_to_fav_jp);
                mapRoute = getResources().getString(R.string.map_route_jp);
            } else {
                savePin = getResources().getString(R.string.map_add_to_fav_en);
                mapRoute = getResources().getString(R.string.map_route_en);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // e.g. on a 1920 px high screen at density 3 the group pin point sits at 1440 px, and
            // with 300 px of fixed popup parts groupAvailableHeight is 1440 - 300 - 300 = 840 px.
            int height = metrics.heightPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metrics);
            int width = metrics.widthPixels / 2;
            groupPinScreenPoint = new SKScreenPoint(width, height);
            int noVaribleInfoHeight = getResources().getDimensionPixelSize(R.dimen.map_group_title_height) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_img) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_padding) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_padding);
            groupPinVaribleHeight = getResources().getDimensionPixelSize(R.dimen.map_group_list_item_height) +
                    getResources().getDimensionPixelSize(R.dimen.custom_1dp);
            groupAvailableHeight = height - noVaribleInfoHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
            if (TravelDoorUtils.canAccessLocation(MapActivity.this) && TravelDoorUtils.checkGPSEnabled(locationManager, MapActivity.this, false, lang)) {
            } else {
                // The view is changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_grey, null));
                    }
                });
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            //set all listeners on Ui
            slideMenu.setOnClickListener(MapActivity.this);
            map_help_image.setOnClickListener(MapActivity.this);
            favorite_image.setOnClickListener(MapActivity.this);
            location_btn.setOnClickListener(MapActivity.this);
            category_btn.setOnClickListener(MapActivity.this);
            category_popup_overlay.setOnClickListener(MapActivity.this);
            map_walk_layout.setOnClickListener(MapActivity.this);
            map_drive_layout.setOnClickListener(MapActivity.this);
            map_route_close_img.setOnClickListener(MapActivity.this);
            start_navi_layout.setOnClickListener(MapActivity.this);

            //init category popup
            calloutView = mapViewGroup.getCalloutView();
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            catPopupView = inflator.inflate(R.layout.map_category_popup, default_map_root, false);
            to_store_layout = (RelativeLayout) catPopupView.findViewById(R.id.to_store_layout);
            map_store_name = (TextView) catPopupView.findViewById(R.id.map_store_name);
            map_info_rating = (RatingBar) catPopupView.findViewById(R.id.map_info_rating);
            map_info_rating.setVisibility(View.GONE);
            map_route_layout = (LinearLayout) catPopupView.findViewById(R.id.map_route_layout);
            map_route_text = (TextView) catPopupView.findViewById(R.id.map_route_text);

            //init group popup
            groupPopupView = inflator.inflate(R.layout.map_group_popup, default_map_root, false);
            group_title_layout = (RelativeLayout) groupPopupView.findViewById(R.id.group_title_layout);
            group_title_loading = (ProgressBar) groupPopupView.findViewById(R.id.group_title_loading);
            group_title_text = (TextView) groupPopupView.findViewById(R.id.group_title_text);
            group_list_layout = (RelativeLayout) groupPopupView.findViewById(R.id.group_list_layout);
            group_list_loading = (ProgressBar) groupPopupView.findViewById(R.id.group_list_loading);
            group_listview = (ListView) groupPopupView.findViewById(R.id.group_listview);
            group_route_layout = (LinearLayout) groupPopupView.findViewById(R.id.group_route_layout);
            group_route_text = (TextView) groupPopupView.findViewById(R.id.group_route_text);
            //init drop pin popup
            dropPopupView = inflator.inflate(R.layout.map_drop_pin_popup, default_map_root, false);
            map_pin_route_layout = (LinearLayout) dropPopupView.findViewById(R.id.map_pin_route_layout);
            map_pin_route_text = (TextView) dropPopupView.findViewById(R.id.map_pin_route_text);
            add_pin_text = (TextView) dropPopupView.findViewById(R.id.add_pin_text);

            //setup long press toasts for tabbar buttons
            location_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // lang "002" picks the English hint, any other value the Japanese one.
                    int message = lang.equals("002") ? R.string.map_gps_en : R.string.map_gps_jp;
                    vibrateWithToast(message);
                    return true;
                }
            });
            category_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int message = lang.equals("002") ? R.string.map_display_en : R.string.map_display_jp;
                    vibrateWithToast(message);
                    return true;
                }
            });
            // A missing extra defaults to the normal tabbar view.
            if (getIntent().getBooleanExtra("justMapView", false)) {
                setNoTabbarView();
                justMapView = true;
            }



            //set text lan
            map_title.setText(TravelDoorUtils.getStringWithLan(context, "top_map_", dataApplication.getFlagLan("lan")));
            if (lang.equals("001")) {
                route_walk_text.setText(getResources().getString(R.string.map_walk_jp));
                route_drive_text.setText(getResources().getString(R.string.map_car_jp));
                map_start_navi_text.setText(getResources().getString(R.string.map_navi_start_jp));
                navi_stop_btn.setText(getResources().getString(R.string.map_navi_stop_jp));
            } else {
                route_walk_text.setText(getResources().getString(R.string.map_walk_en));
                route_drive_text.setText(getResources().getString(R.string.map_car_en));
                map_start_navi_text.setText(getResources().getString(R.string.map_navi_start_en));
                navi_stop_btn.setText(getResources().getString(R.string.map_navi_stop_en));
            }
            // setupMap runs after the views exist because the category button reads the lists it
            // fills.
            setupMap();
            initCatCallOut();
            initDropCallOut();
            initMultiStoreCallOut();
            // Updates are requested only with location access and a non-null manager. Without
            // them, the button keeps whatever background doInBackground set. onDestroy removes the
            // listener.
            if (TravelDoorUtils.canAccessLocation(MapActivity.this) && locationManager != null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    // GPS turned on shows the white button; GPS turned off greys it only while no
                    // location mode is active.
                    @Override
                    public void onProviderEnabled(String s) {
                        if (s.equals(LocationManager.GPS_PROVIDER)) {
                            location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_white_ripple, null));
                        }
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        if (s.equals(LocationManager.GPS_PROVIDER)) {
                            if (GPSStatus == GPS_NONE) {
                                location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_grey, null));
                            }
                        }
                    }
                };
                // GPS updates with zero time and distance filters; only the provider on and off
                // events change anything.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }


        }

    }

}
