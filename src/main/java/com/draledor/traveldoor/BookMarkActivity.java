/*
 * Shows the user's bookmarked stores, or a ranking built from a stored wish list, either as a list
 * or as pins on an offline-capable map. On the map the user can drop a pin, plan a walking or
 * driving route and start turn-by-turn navigation. At startup InitTask binds the views, then
 * LoadBookmarkTask or LoadRankingTask build SearchStoreBean lists and store-id-keyed hashes, which
 * the list adapter, the map pins and the popups all read. The map surface arrives later through
 * onSurfaceCreated, so loadPins and the intent extras carry work that has to wait for mapView.
 * Annotation ids share one number space: ids below 100000 are read as stores, dropped pins start
 * at 100001 and route markers at 200001, and onAnnotationSelected branches on these ranges.
 * NextIntent writes the map state into outgoing intents, and reCreateMarkers rebuilds it when the
 * activity is started again with those extras.
 */
package com.draledor.traveldoor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.AreaBean;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.bean.SearchStoreBean;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.FlipAnimation;
import com.draledor.traveldoor.utils.HashMapUtils;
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
import com.zentatec.ngx.map.SKBoundingBox;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles location, permission, click, map initialization, annotation,
 * surface, tap, navigation, position and route callbacks, so each registration in this class
 * passes this (or BookMarkActivity.this) as the listener.
 */
public class BookMarkActivity extends BaseActivity
        implements LocationListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener,
        SKMapsInitializationListener,
        SKAnnotationListener,
        SKMapSurfaceCreatedListener,
        SKMapTapListener,
        SKNavigationListener,
        SKCurrentPositionListener,
        SKRouteListener {
    private static final String TAG = BookMarkActivity.class.getSimpleName();

    /**
     * Empty-state instruction lines, filled in InitTask.onPostExecute in the chosen language;
     * LoadBookmarkTask also joins them into a toast when there are no bookmarks while the map is
     * showing.
     */
    String instructionText2;
    String instructionText1;
    private ImageView slideMenu;
    private LinearLayout bookmark_empty_layout;
    private ListView bookmark_listview;
    public Context context;
    public CreateDatabase db;
    private View list_layout;
    private View map_layout;
    private ImageView bookmark_empty_instruc_img;
    /**
     * Both lists stay null until their load task builds them, and reloadDisplay and the switch
     * handler use null to mean "not loaded yet" before starting a task.
     */
    private ArrayList<SearchStoreBean> bookmarkList;
    private ArrayList<SearchStoreBean> rankingList;
    private String lang;
    private BookmarkListAdapter bookmarkListAdapter;
    private DisplayMetrics metrics;
    private TextView switchLeftText;
    private TextView switchRightText;
    private LinearLayout map_walk_layout, map_drive_layout;
    private TextView route_walk_text, route_drive_text;
    private TextView map_route_km, map_route_minute;
    private RelativeLayout routing_info_layout, start_navi_layout, to_store_layout;
    private View route_selector_line;
    private ImageView route_walk_img, route_drive_img;
    private int leftSwitchDrawable;
    private int rightSwitchDrawable;

    private RelativeLayout bookmark_layout;
    public DataApplication dataApplication;
    public int appId;
    /**
     * Keyed by store id, which is also the annotation id of each store pin, so a tapped pin's id
     * finds its bean directly.
     */
    private HashMap<Integer, SearchStoreBean> bookmarkHash;
    private HashMap<Integer, SearchStoreBean> rankingHash;
    /**
     * Parent category id of optional tours, set in loadHashMap; stores under this parent are
     * skipped when showOptionalToursOEMs is false.
     */
    int optionalTourCategoryId = 0;
    public String couponText;
    /**
     * true shows the list and false the map; it is restored from the "isListView" extra and
     * written back by NextIntent.
     */
    private Boolean isListView = true;
    private View bookmark_flipper;
    private FlipAnimation flipAnimation;
    private RelativeLayout bookmark_switch_right;
    private RelativeLayout bookmark_switch_left;
    public ProgressDialog pd;
    /**
     * Cleared in InitTask when TravelDoorUtils.hideOptionalTour accepts the package name, which
     * makes both load tasks drop optional-tour stores.
     */
    private boolean showOptionalToursOEMs = true;
    /**
     * Chooses whether rankingList/rankingHash or bookmarkList/bookmarkHash feed the list, the pins
     * and the popups.
     */
    private boolean isRankingList = false;

    /* map related fields */
    private boolean mapSurfaceCreated = false;
    /**
     * Set by reCreateMarkers so the next onRouteCalculationCompleted returns before removing
     * dropped pins and bookmark pins; that callback resets it.
     */
    private boolean backToMap = false;

    private ImageView bookmark_map;
    private ImageView bookmark_fav_img;
    private SKMapSurfaceView mapView;
    private SKMapViewHolder mapViewGroup;
    /**
     * Set when the activity starts in map mode with a "MapCenter" extra;
     * displayAllBookmarkLocation then uses the saved center and zoom once instead of fitting the
     * pins, and clears it.
     */
    private boolean centerMap = false;
    private RelativeLayout pinRelativeView;
    private ImageView pinImageView;
    private TextView map_store_name;
    private RatingBar map_info_rating;
    private Button navi_stop_btn;

    /* map / routing fields */
    private TextView map_pin_route_text;
    private TextView add_pin_text;
    private LinearLayout map_pin_route_layout, map_route_layout;
    private String mapRoute, savePin;
    private ImageView map_route_close_img;
    private TextView map_start_navi_text;

    private LocationManager locationManager;
    /**
     * Last known device position, shared across instances because it is static; a latitude or
     * longitude of exactly 0 is read as "no fix" by every test in this class.
     */
    public static double gpsLocationLatitude = 0;
    public static double gpsLocationLongitude = 0;
    private SKCurrentPositionProvider currentPositionProvider;
    /**
     * Latest position from the map SDK's provider; the routing dialog prefers it over the static
     * GPS values.
     */
    private SKPosition currentPosition;
    /**
     * Records that pins were requested before mapView existed; onSurfaceCreated draws them when
     * the surface is ready.
     */
    private boolean loadPins = false;
    private SKAnnotation dropAnnotationDrawable;
    private SKCalloutView annotationView = null;
    private View catPopupView;
    private View dropPopupView;
    /**
     * Last annotation the user selected; getLastTabCoordinate reads its location as the route
     * start.
     */
    private SKAnnotation lastClickPopup;
    /**
     * Id of the selected annotation, or -1 when no popup is open; the store popup opens the detail
     * screen only while it is above 0.
     */
    private int lastOpenStoreId = -1;
    /**
     * Vertical offset of the callout, set in InitTask to annotationHeight minus 20dp.
     */
    private float annotationOffset;
    /**
     * Pin height in pixels; InitTask replaces 128 with 64dp, e.g. 192 at density 3, and half of it
     * becomes each annotation's offset.
     */
    private int annotationHeight = 128;

    /**
     * When true, the pin_small_ drawables are used for pins and dropped markers.
     */
    private boolean isSmallResPhone = false;
    /**
     * Row count of the bookmark cursor, returned by LoadBookmarkTask; rows whose store is later
     * skipped still count, so only an empty cursor gives the empty state.
     */
    private int listNum = 0;
    private Intent thisIntent;
    /**
     * Last issued dropped-pin id; createDropMarker keeps it at MINIMUM_DROP_ID + 1 after each
     * call.
     */
    private int lastDropId = 100000;
    private SKAnnotationView dropMarkerView;
    /**
     * dropMarkers holds the annotations and latLngStringList their coordinate strings in step;
     * NextIntent sends the strings as the "DropMarkers" extra.
     */
    private List<SKAnnotation> dropMarkers;
    private ArrayList<String> latLngStringList;
    /**
     * Parallel to routeMarkers, one "{LatLng:<coordinate string>, PinResource:<drawable id>}"
     * entry per marker with the start first; org.json accepts the unquoted keys when
     * reCreateMarkers parses them back.
     */
    private ArrayList<String> routeStringList;
    private TextView map_route_text;
    private List<SKAnnotation> routeMarkers;
    /**
     * Where the second route point comes from once the first is fixed: the current location, a pin
     * the user drops, or a favorite spot.
     */
    private final static int NEXT_ROUTE_LOCATION_NONE = -1;
    private final static int NEXT_ROUTE_LOCATION_CURRENT = 0;
    private final static int NEXT_ROUTE_LOCATION_DROPPIN = 1;
    private final static int NEXT_ROUTE_LOCATION_FAV = 2;
    /**
     * Base id for dropped pins; ids below it are read as store ids.
     */
    private final static int MINIMUM_DROP_ID = 100000;
    /**
     * Selected travel mode; start_navi_layout compares it with 0, the value of ROUTE_WALK.
     */
    private final static int ROUTE_NONE = -1;
    private final static int ROUTE_WALK = 0;
    private final static int ROUTE_DRIVE = 1;
    private int selectedRoute = ROUTE_NONE;
    private int nextRouteLocation = NEXT_ROUTE_LOCATION_NONE;
    /**
     * Base id for route markers; lastRoutingId grows from here and is not reset, so each route
     * marker id stays unique and at least 200001.
     */
    private final static int MINIMUM_ROUTE_ID = 200000;
    private int lastRoutingId = MINIMUM_ROUTE_ID;
    /**
     * Endpoints of the current route, recorded by createRouting only while either is null, so the
     * walk/drive toggles recalculate between the same two points.
     */
    private SKCoordinate lastEndCoordinate;
    private SKCoordinate lastStartCoordinate;
    /**
     * true from the start of turn-by-turn navigation until stopNavigation; back press, onStop and
     * the list toggle stop navigation while it is set.
     */
    private boolean navigationShowing = false;
    /**
     * Request codes given to startActivityForResult; onActivityResult handles 41, 44 and 45.
     */
    private final static int REQUEST_CODE_BOOKMARK_ACTIVITY = 41;
    private final static int REQUEST_CODE_RANKING_ACTIVITY = 42;
    private final static int REQUEST_CODE_BOOKMARK_TO_ADD_FAV = 43;
    private final static int REQUEST_CODE_BOOKMARK_SHOW_FAV = 44;
    private final static int REQUEST_CODE_BOOKMARK_ROUTE_TO_FAV = 45;
    /**
     * Upper limit on how many ranking entries LoadRankingTask keeps.
     */
    private final static int MAX_RANKING = 50;
    /**
     * A favorite spot's coordinate waiting for onSurfaceCreated, which drops a pin there and
     * clears the field.
     */
    private SKCoordinate latLngFromFav;
    /**
     * true from onResume to onPause; the first clearRoutes after a resume skips redrawing the
     * bookmark pins and resets the flag.
     */
    private boolean wakeUpFromSleep = false;

    /**
     * The receiver is registered for this action in onCreate and unregistered in onDestroy, and
     * its onReceive body is empty.
     */
    IntentFilter bookmarkIntentFilter = new IntentFilter("BookMarkActivity");
    BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Returns true only when location permission is granted and TravelDoorUtils.checkGPSEnabled
     * accepts the manager; the location manager is created here if it does not exist yet. The
     * result enables the "current location" option in the routing dialog.
     */
    public boolean isCurrentLocationAvailable() {
        // check location permission
        if (!TravelDoorUtils.canAccessLocation(this))
            return false;

        // check whether GPS is on
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!TravelDoorUtils.checkGPSEnabled(locationManager, this, false, lang))
            return false;

        return true;
    }
    /**
     * Category id of campaign stores, resolved at the end of onCreate from the campaign_jp string;
     * a store in this category, or whose name starts with campaign_query, is opened with
     * isCampaignCategory set.
     */
    int campaignCategoryId = -1;

    /**
     * Dialog offering three origins for the second route point: current location, a dropped pin or
     * a favorite spot. Each choice calls setRoutingValue, which places the first route marker at
     * catLatLong and records routeType and the origin in the activity.
     */
    public static class BookMarkActivityDialog extends MapDestinationDialog {
        /**
         * getActivity() in a field initializer runs while the fragment is not attached yet, so
         * each callback below fetches the activity again before using it.
         */
        private BookMarkActivity activity = (BookMarkActivity) getActivity();
        private final int routeType;
        private final int drawableId;
        private final SKCoordinate catLatLong;

        /**
         * routeType is ROUTE_WALK or ROUTE_DRIVE, drawableId is the pin image for the first
         * marker, and catLatLong is the tapped annotation's location.
         */
        public BookMarkActivityDialog(boolean currentLocationAvailable, boolean favoriteAvailable, int routeType, int drawableId, SKCoordinate catLatLong) {
            super(currentLocationAvailable, favoriteAvailable);
            this.routeType = routeType;
            this.drawableId = drawableId;
            this.catLatLong = catLatLong;
        }

        /**
         * Routes from the device position to catLatLong once permission is granted and GPS is on;
         * otherwise it asks for permission or stops.
         */
        @Override
        public void currentLocation() {
            activity = (BookMarkActivity) getActivity();
            if (!TravelDoorUtils.canAccessLocation(activity)) {
                // request location permission
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                // When no rationale is due, the app's own OK/Cancel message is shown and OK
                // requests the permission; otherwise the system request is made directly. In both
                // cases this call returns without routing.
                if (!shouldShowRationale) {
                    String message = TravelDoorUtils.getStringWithLan(activity, "permission_location_current_", activity.lang);
                    DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
                        }
                    };
                    DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    TravelDoorUtils.showMessageOkCancelDialog(activity, activity.lang, message, okAction, cancelAction);
                } else
                    ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
                return;
            }

            // check whether GPS is on
            if (!TravelDoorUtils.checkGPSEnabled(activity.locationManager, activity, true, activity.lang))
                return;

            // Prefers the map SDK's position, then the static last fix; when neither exists only a
            // toast is shown and no marker is placed.
            if (activity.currentPosition != null) {
                activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_CURRENT, drawableId, catLatLong);
                activity.createRouting(routeType, activity.currentPosition.getCoordinate(), catLatLong);
            } else if (gpsLocationLatitude != 0 && gpsLocationLongitude != 0) {
                Log.i("", "Current Location Routing using store last gps Location");
                activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_CURRENT, drawableId, catLatLong);
                SKCoordinate currentCoordinate = new SKCoordinate(gpsLocationLatitude, gpsLocationLongitude);
                activity.createRouting(routeType, currentCoordinate, catLatLong);
            } else {
                Toast.makeText(activity, TravelDoorUtils.getStringResIdWithLan(activity, "skmap_no_current_location_", activity.lang), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * Only records the state; the second point arrives later from a long press (addPinAt) or a
         * tap on another pin (onAnnotationSelected).
         */
        @Override
        public void dropPin() {
            activity = (BookMarkActivity) getActivity();
            activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_DROPPIN, drawableId, catLatLong);
        }

        /**
         * Opens FavoriteActivity in routing mode and finishes this activity, carrying the start
         * point and its drawable as "prevCoord" and "prevDrawable". When this activity is started
         * again with "forRouting" and those extras, reCreateMarkers routes from prevCoord to the
         * last "DropMarkers" entry.
         */
        @Override
        public void favoriteLocation() {
            activity = (BookMarkActivity) getActivity();
            activity.setRoutingValue(routeType, NEXT_ROUTE_LOCATION_FAV, drawableId, catLatLong);

            Intent intent = activity.NextIntent(FavoriteActivity.class);
            intent.putExtra("forRouting", true);
            intent.putExtra("prevCoord", catLatLong.toString());
            intent.putExtra("prevDrawable", drawableId);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Enters the waiting-for-second-point state: addPinAt and onAnnotationSelected treat a
     * routeMarkers list of size 1 as "start chosen, destination missing".
     */
    private void setRoutingValue(int routeType, int currentLocation, int drawableId, SKCoordinate catLatLong) {
        selectedRoute = routeType;
        nextRouteLocation = currentLocation;
        // The open popup is hidden so it does not cover the new start marker.
        clearPopupInfoWindow();
        SKAnnotation annotation = createRouteMarker(catLatLong, drawableId);
        if (routeMarkers == null)
            routeMarkers = new ArrayList<SKAnnotation>();
        routeMarkers.add(annotation);
        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        // The route marker sits on the same spot as the tapped pin, so it is raised to draw above
        // it.
        mapView.bringToFrontAnnotationWithID(annotation.getUniqueID());
    }

    /**
     * Offers the favorite option only when TravelDoorUtils.hasFavPin reports a saved spot for
     * appId.
     */
    public void showNextRoutingOption(int routeType, int drawableId, SKCoordinate catLatLong) {

        DialogFragment dialog = new BookMarkActivityDialog(isCurrentLocationAvailable(), TravelDoorUtils.hasFavPin(this, appId), routeType, drawableId, catLatLong);
        showDialogFragment(dialog);
    }

    /**
     * Keeps at most one fragment tagged "dialog" by removing the previous one in the same
     * transaction; the back stack entry lets the back key dismiss the dialog. show() commits the
     * transaction.
     */
    public void showDialogFragment(DialogFragment dialog) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack("dialog");

        // Create and show the dialog.
        dialog.show(ft, "dialog");
    }

    /**
     * Builds intents that remember this screen's list/map mode, ranking mode and map state, so
     * this activity can rebuild them from its own start intent. For example a map centered on
     * 35.6, 139.7 at zoom 14 gives "MapCenter" = "35.6:139.7" and "MapZoom" = 14.0.
     */
    public Intent NextIntent(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("fromActivity", "BookMarkActivity");
        intent.putExtra("fromBookMark", true);
        intent.putExtra("isRankingList", isRankingList);
        intent.putExtra("isListView", isListView);
        // keep the map state so that it can be restored when coming back
        if (mapView != null) {
            intent.putExtra("MapCenter", mapView.getMapCenter().getLatitude() + ":" + mapView.getMapCenter().getLongitude());
            intent.putExtra("MapZoom", mapView.getZoomLevel());
            // ArrayList.toString joins the coordinate strings inside brackets with ", ", which
            // reCreateMarkers parses as a JSON array of two-number arrays.
            if (latLngStringList != null)
                intent.putExtra("DropMarkers", latLngStringList.toString());
            // Route markers are saved only when at least two exist, a finished route; a start
            // marker still waiting for its destination is not carried over.
            if (routeMarkers != null && routeStringList != null && routeStringList.size() >= 2) {
                intent.putExtra("RouteMarkers", routeStringList.toString());
                intent.putExtra("SelectedRoute", selectedRoute);
                intent.putExtra("NextRouteLocation", nextRouteLocation);
            }
        }
        return intent;
    }

    /**
     * Order matters: the map library is initialized before super.onCreate and setContentView
     * inflate the layout that holds the map view, and loadController, changeImageMenu and
     * setSlideMenu run after the layout is set.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (!SKMaps.getInstance().isSKMapsInitialized()) {
            TravelDoorUtils.initializeSKMapLibrary(getApplication(), TravelDoorConstant.MAP_RES,
                    (byte) 2, this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);
        super.loadController();
        super.changeImageMenu(4);
        super.setSlideMenu(this, false);
        context = BookMarkActivity.this;

        // Puts the map library in the same connectivity mode byte used at initialization;
        // DownloadSKMap switches it to 1 before downloading.
        SKMaps.getInstance().setConnectivityMode((byte) 2);
        dataApplication = (DataApplication) getApplication();

        // get language
        lang = dataApplication.getFlagLan("lan");

        // Loading dialog for the whole startup; the load tasks, onSurfaceCreated or
        // reCreateMarkers dismiss it, whichever finishes first.
        pd = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_loading_", lang) + "...");

        // The statics survive between instances, so location is set up here only when no fix has
        // been stored yet.
        if (gpsLocationLatitude == 0 && gpsLocationLongitude == 0)
            checkLocation();

        /** add preinstalled map to the package manager */
        SKPackageManager.getInstance().addOfflinePackage(TravelDoorConstant.MAP_RES + "PreinstalledMaps", "GU");

        // The map surface is created asynchronously; its readiness is reported to
        // onSurfaceCreated, not returned here.
        mapViewGroup = (SKMapViewHolder) findViewById(R.id.mapView);
        mapViewGroup.setMapSurfaceCreatedListener(this);
        mapViewGroup.setMapTapListener(this);
        mapViewGroup.setMapAnnotationListener(this);

        // Screen metrics used later to size pins, the callout offset and the route zoom padding.
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // The SDK provider feeds onCurrentPositionUpdate.
        currentPositionProvider = new SKCurrentPositionProvider(this);
        currentPositionProvider.setCurrentPositionListener(this);

        // check location permission
        if (locationManager == null && TravelDoorUtils.canAccessLocation(this)) {
            // Position updates start only with location permission; a GPS module is preferred over
            // a network module.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (TravelDoorUtils.hasGpsModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(true, false, true);
            } else if (TravelDoorUtils.hasNetworkModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(false, true, true);
            }
        }

        // Both modes come from the start intent, which NextIntent filled when this screen was
        // left; without extras the bookmark list is shown.
        thisIntent = getIntent();
        isRankingList = thisIntent.getBooleanExtra("isRankingList", false);
        isListView = thisIntent.getBooleanExtra("isListView", true);

        // Saved map state is only applied when the activity reopens in map mode.
        if (thisIntent.hasExtra("MapCenter") && !isListView) {
            centerMap = true;
        }

        // InitTask binds the views in the background; its onPostExecute adds listeners and texts
        // and then starts loading the list.
        new InitTask().execute("");

        registerReceiver(bookmarkReceiver, bookmarkIntentFilter);

        // Resolved on the UI thread after the load has been started.
        campaignCategoryId = TravelDoorUtils.getSubCategoryId(
                dataApplication, this, getResources(),
                null, getResources().getString(R.string.campaign_jp), dataApplication.getCurrentAppId("CurrentAppId"));
    }

    /**
     * Handles a chosen map point in one of two ways and returns true only for the first. If a
     * route is waiting for a dropped destination and only its start marker exists, a destination
     * marker is added and a route is calculated from the start. Otherwise the point becomes the
     * single dropped pin; transitionEffet moves the camera there first.
     */
    protected boolean addPinAt(SKCoordinate location, Boolean transitionEffet) {
        boolean pinAdded = false;
        SKCoordinate mapCenter;
        // nextRouteLocation alone is not enough: a route that already has both markers falls
        // through and drops an ordinary pin instead.
        if (nextRouteLocation == NEXT_ROUTE_LOCATION_DROPPIN && routeMarkers != null && routeMarkers.size() == 1) {
            mapCenter = routeMarkers.get(0).getLocation();

            SKAnnotation annotation;
            if (isSmallResPhone) {
                annotation = createRouteMarker(location, R.drawable.pin_small_drop);
            }else {
                annotation = createRouteMarker(location, R.drawable.map_drop_pin);
            }
            routeMarkers.add(annotation);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

            createRouting(selectedRoute, mapCenter, location);
            pinAdded = true;
        } else {
            // The two lists are created together so their entries stay in step.
            if (dropMarkers == null) {
                dropMarkers = new ArrayList<SKAnnotation>();
                latLngStringList = new ArrayList<String>();
            }
            // A fresh pin view is made for each drop because createDropMarker attaches whatever
            // dropMarkerView holds.
            createDropMarkerView();
            SKAnnotation annotation = createDropMarker(location);
            latLngStringList.add(location.toString());
            dropMarkers.add(annotation);
            if (transitionEffet) mapView.animateToLocation(location, 0);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_POP_OUT);
        }

        return pinAdded;
    }

    /**
     * Every call also appends the marker's coordinate and drawable to routeStringList, so the
     * saved route state and routeMarkers grow together.
     */
    private SKAnnotation createRouteMarker(SKCoordinate location, int resource) { // create annotation
        // the unique id is kept

        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pin_category_view, null, false);
        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
        pinImageView.setImageResource(resource);

        SKAnnotationView annotationDrawable = new SKAnnotationView();
        annotationDrawable.setView(pinRelativeView);

        // Pre-increment gives the first route marker id 200001, the next 200002, keeping route
        // markers in the range onAnnotationSelected reads as route pins.
        SKAnnotation annotation = new SKAnnotation(++lastRoutingId);
        annotation.setLocation(location);
        annotation.setMinimumZoomLevel(2);
        // Shifts the pin by half its height, e.g. 96 pixels when annotationHeight is 192.
        annotation.setOffset(new SKScreenPoint(0, annotationHeight / 2));
        annotation.setAnnotationView(annotationDrawable);


        if (routeStringList == null)
            routeStringList = new ArrayList<String>();
        routeStringList.add("{LatLng:" + location.toString() + ", PinResource:" + resource + "}");

        return annotation;
    }

    /**
     * Requests one route between two points, on foot or by shortest car route. The result arrives
     * later in onRouteCalculationCompleted or onRouteCalculationFailed, not as a return value.
     */
    public void createRouting(int routeType, SKCoordinate pointA, SKCoordinate pointB) {
        // Only the first request after a reset records its endpoints, so later walk/drive toggles
        // reuse the original start and end.
        if (this.lastStartCoordinate == null || this.lastEndCoordinate == null) {
            this.lastStartCoordinate = pointA;
            this.lastEndCoordinate = pointB;
        }

        SKRouteSettings route = new SKRouteSettings();
        route.setStartCoordinate(pointA);

        route.setDestinationCoordinate(pointB);
        route.setMaximumReturnedRoutes(1);
        if (routeType == ROUTE_WALK)
            route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
        else
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST); // CAR_FASTEST / CAR_SHORTEST / PEDESTRIAN
        route.setRouteExposed(true);
        SKRouteManager routeManager = SKRouteManager.getInstance();
        // The pedestrian trail is enabled only for walking routes; a driving route does not change
        // the trail settings set earlier.
        if (routeType == ROUTE_WALK) {
            // create settings for trail and add them to the map settings
            SKTrailSettings trailSettings = new SKTrailSettings();
            // enable pedestrian trail
            trailSettings.setPedestrianTrailEnabled(true, 10);
            // set the trail settings
            mapView.getMapSettings().setTrailSettings(trailSettings);
        }
        // set the route listener to be notified of route calculation
        routeManager.setRouteListener(this);
        // pass the route settings to the route manager
        routeManager.calculateRoute(route);

    }

    /**
     * The flag decides whether routes are cleared too: onRouteCalculationCompleted passes false to
     * keep the route it just drew, onDestroy passes true.
     */
    private void clearAllMarkers(boolean clearPopup) { // clear all markers in bookmark to dropin to routing pins
        clearPopupInfoWindow();
        clearDropMarkers(true);
        if (clearPopup)
            clearRoutes();
    }

    /**
     * Hides the shared callout without changing lastOpenStoreId.
     */
    private void clearPopupInfoWindow() {
        if (annotationView != null)
            annotationView.setVisibility(View.GONE);
    }

    /**
     * Removes the pins of the current list by deleting annotations whose ids are the store ids,
     * and forgets the open popup. Any exception, for example an unset callout or list, is printed
     * and ends the loop early.
     */
    private void clearAllBookmarkMarker() {
        try {
            annotationView.setVisibility(View.GONE);
            lastOpenStoreId = -1;

            ArrayList<SearchStoreBean> storeList;

            if (isRankingList)
                storeList = rankingList;
            else
                storeList = bookmarkList;

            for (SearchStoreBean bookmarkBean : storeList) {
                mapView.deleteAnnotation(bookmarkBean.getStore_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker cleanup, the reset of the walk/drive selector and the redraw of the bookmark pins
     * happen only when route markers exist; the SDK's current route is cleared in both cases.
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

            // A driving route leaves the selector line shifted to the drive side, so it is
            // animated back and walking is highlighted for the next route.
            if (selectedRoute == ROUTE_DRIVE) {
                TranslateAnimation animation = new TranslateAnimation(route_selector_line.getWidth(), 0, 0, 0);
                animation.setDuration(200);
                animation.setFillAfter(true);
                route_selector_line.startAnimation(animation);

                route_walk_img.setImageResource(R.drawable.map_walk_selected);
                route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
                route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
            }
            // Resetting the endpoints lets the next createRouting record fresh ones.
            selectedRoute = ROUTE_NONE;
            nextRouteLocation = NEXT_ROUTE_LOCATION_NONE;
            lastStartCoordinate = lastEndCoordinate = null;

            // displayAllBookmarkLocation may call clearRoutes again, but routeMarkers is already
            // null here, so the nested call only clears the SDK route.
            if (!wakeUpFromSleep)
                displayAllBookmarkLocation();
            else
                wakeUpFromSleep = false;
        }
        try {
            SKRouteManager.getInstance().clearCurrentRoute();
        } catch (Exception npe) {
            npe.printStackTrace();
        }
    }

    /**
     * With clearMarkers false the pins leave the map but the lists and id are kept;
     * createDropMarker uses that mode right before replacing the pin. With true the lists are
     * dropped and the id is reset.
     */
    private void clearDropMarkers(boolean clearMarkers) { // clear all pinned markers on maps view
        if (dropMarkers != null) {
            try {
                for (int i = 0; i < dropMarkers.size(); i++) {
                    mapView.deleteAnnotation(dropMarkers.get(i).getUniqueID());
                }
                if (clearMarkers) {
                    dropMarkers.clear();
                    dropMarkers = null;
                    latLngStringList = null;
                    lastDropId = MINIMUM_DROP_ID;
                }
            } catch (Exception npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * With the flip animation the animation swaps the list and map layouts; without it their
     * visibility is set directly. Lists are loaded lazily and the map defers pins through loadPins
     * until the surface exists.
     */
    public void reloadDisplay(boolean useFlipAnimation) {
        if (useFlipAnimation) {
            bookmark_flipper.startAnimation(flipAnimation);
        } else {
            setSelectorVisibiliy();
        }

        // load bookmark list
        if (isListView) {
            // A cached ranking is reused; only a ranking not yet loaded starts LoadRankingTask.
            if (isRankingList) {
                if (rankingList == null) {
                    new LoadRankingTask().execute("");
                } else {
                    if (pd.isShowing())
                        pd.dismiss();
                    bookmarkListAdapter = new BookmarkListAdapter(rankingList);
                    bookmark_listview.setAdapter(bookmarkListAdapter);
                    bookmarkListAdapter.notifyDataSetChanged();
                }
            } else {
                if (bookmarkList == null) {
                    new LoadBookmarkTask().execute("");
                } else {
                    if (pd.isShowing())
                        pd.dismiss();
                    updateBookmarkListView();
                }
            }
        } else { // map view show
            // With the map ready, the user is asked to download the offline map if none is stored
            // for this app before the pins are drawn.
            if (mapView != null) {
                alertMapExist(true); // if false, will download library also
                displayAllBookmarkLocation();
            } else {
                loadPins = true;
            }
        }
    }


    /**
     * Draws one pin per store of the selected list that has a known category and a readable
     * coordinate, using the store id as the annotation id. It then frames the map: a saved center
     * once, a close zoom for a single store, or a box fitting all pins.
     */
    private void displayAllBookmarkLocation() { // display all pinpoints on maps
        if ((!isRankingList && bookmarkList != null) || (isRankingList && rankingList != null)) {
            try {
                // When the activity was started with a saved "MapCenter", existing markers are
                // kept, so restored dropped pins and routes survive the pin redraw.
                if (!thisIntent.hasExtra("MapCenter")) {
                    clearAllBookmarkMarker();
                    clearRoutes();
                    mapView.deleteAllAnnotationsAndCustomPOIs();
                }
            } catch (Exception npe) {
                npe.printStackTrace();
            }

            String coord;
            int countMarkers = 0;

            // && binds tighter than ||, so this reads as bookmark mode with bookmarks or ranking
            // mode with ranking entries.
            if (!isRankingList && bookmarkList.size() > 0 || isRankingList && rankingList.size() > 0) {
                ArrayList<SearchStoreBean> storeList;
                if (isRankingList)
                    storeList = rankingList;
                else
                    storeList = bookmarkList;

                Double minLatitude = null, maxLatitude = null, minLongitude = null, maxLongitude = null;
                SKCoordinate coordinate = null;

                for (SearchStoreBean pinBean : storeList) {
                    int resource = -1;
                    // A store whose category is missing from categoryHash throws here and is
                    // skipped before it counts as a marker.
                    try {
                        // skip the store when its category can't be found
                        resource = getCategoryDrawableId(Integer.parseInt(
                                categoryHash.get(pinBean.getCategory_id()).getParent()));
                    } catch (Exception e) {
                        Log.e("displayAllBookmarkLoc", "Can't find pinBean.getCategory_id(): " + pinBean.getCategory_id());
                        continue;
                    }
                    // The coordinate string is parsed by TravelDoorUtils.stringToSKCoord; an empty
                    // string or a parse failure skips the store.
                    coord = pinBean.getCoordinate();

                    if (coord.length() >= 1) {
                        Double latitude = null, longitude = null;
                        // check latitude, longitude is null
                        try {
                            coordinate = TravelDoorUtils.stringToSKCoord(coord);
                            latitude = coordinate.getLatitude();
                            longitude = coordinate.getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (latitude == null || longitude == null)
                            continue;

                        // Counts only pins actually added; the map button visibility below depends
                        // on it.
                        countMarkers += 1;

                        // The store id as annotation id is what lets onAnnotationSelected find the
                        // bean in bookmarkHash or rankingHash.
                        SKAnnotation annotation = new SKAnnotation(pinBean.getStore_id());
                        annotation.setLocation(coordinate);
                        annotation.setMinimumZoomLevel(2);
                        annotation.setOffset(new SKScreenPoint(0, annotationHeight / 2));

                        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.pin_category_view, null, false);
                        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
                        pinImageView.setImageResource(resource);

                        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.pin_category_view, null, false);
                        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
                        pinImageView.setImageResource(resource);

                        SKAnnotationView annotationDrawable = new SKAnnotationView();
                        annotationDrawable.setView(pinRelativeView);
                        annotation.setAnnotationView(annotationDrawable);

                        // Pins pop out as they are added; the camera is positioned after the loop.
                        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_POP_OUT);

                        // save latitude, longitude min max value
                        if (minLatitude == null) {
                            // The first drawn store seeds all four bounds; later stores widen
                            // them.
                            minLatitude = maxLatitude = latitude;
                            minLongitude = maxLongitude = longitude;
                        } else {
                            try {
                                if (latitude < minLatitude) minLatitude = latitude;
                                if (longitude < minLongitude) minLongitude = longitude;
                                if (latitude > maxLatitude) maxLatitude = latitude;
                                if (longitude > maxLongitude) maxLongitude = longitude;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } // if coord.length() >=1
                } // for i

                // The saved center and zoom win over fitting the pins, and only once, because
                // centerMap is cleared after use.
                if (centerMap) {
                    if (mapView != null) {
                        String mapCenter = thisIntent.getStringExtra("MapCenter");
                        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(mapCenter), 0);
                        mapView.setZoom(thisIntent.getFloatExtra("MapZoom", 12));
                        centerMap = false;
                    }
                } else if (storeList.size() == 1) {
                    mapView.animateToZoomLevel(16);
                    mapView.animateToLocation(coordinate, 300);
                } else if (minLatitude != null && minLongitude != null && maxLatitude != null && maxLongitude != null) {
                    // Widening the top edge by 0.0001 gives the box a nonzero height when every
                    // pin has the same latitude, e.g. two stores at 1.3 give a box from 1.3 to
                    // 1.3001.
                    maxLatitude = maxLatitude + 0.0001;
                    SKBoundingBox boundingBox =
                            new SKBoundingBox(new SKCoordinate(minLatitude, minLongitude), new SKCoordinate(maxLatitude, maxLongitude));
                    mapView.fitBoundingBox(boundingBox, 10, 128, 0, 0);
                } else {
                    mapView.animateToZoomLevel(16);
                    mapView.animateToLocation(coordinate, 300);
                }
            }
            // The map button is hidden only in bookmark list mode with no drawable pins; in
            // ranking mode or on the map it stays visible.
            if (!isRankingList && isListView && countMarkers == 0)
                bookmark_map.setVisibility(View.INVISIBLE);
            else
                bookmark_map.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the two contents of the shared callout: the store popup and the dropped-pin popup.
     * onAnnotationSelected swaps one of them into annotationView; mapRoute and savePin were set in
     * InitTask.doInBackground before this runs.
     */
    protected void initMapPopupViews() {
        annotationView = mapViewGroup.getCalloutView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        catPopupView = inflater.inflate(R.layout.map_category_popup, bookmark_layout, false);
        to_store_layout = (RelativeLayout) catPopupView.findViewById(R.id.to_store_layout);
        map_store_name = (TextView) catPopupView.findViewById(R.id.map_store_name);
        map_info_rating = (RatingBar) catPopupView.findViewById(R.id.map_info_rating);
        // The rating bar stays hidden, although onAnnotationSelected still sets its value.
        map_info_rating.setVisibility(View.GONE);
        map_route_layout = (LinearLayout) catPopupView.findViewById(R.id.map_route_layout);
        map_route_text = (TextView) catPopupView.findViewById(R.id.map_route_text);
        map_route_text.setText(mapRoute);

        // Opens the selected store's detail screen; a RESULT_OK reply reloads the bookmarks in
        // onActivityResult.
        to_store_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // lastOpenStoreId is -1 once a tap on the map closes the popup, so a late click
                // does nothing.
                if (lastOpenStoreId > 0) {
                    Intent storeIntent = NextIntent(StoreWithMapActivity.class);
                    storeIntent.putExtra("LCO_Store_id", lastOpenStoreId);
                    SearchStoreBean bookmarkStore;
                    if (isRankingList)
                        bookmarkStore = rankingHash.get(lastOpenStoreId);
                    else
                        bookmarkStore = bookmarkHash.get(lastOpenStoreId);
                    String storeName = bookmarkStore.getStore_name();
                    // Campaign stores are found by a name prefix from the campaign_query string,
                    // or else by campaignCategoryId.
                    if (storeName.startsWith(getString(R.string.campaign_query))) {
                        storeIntent.putExtra("isCampaignCategory", true);
                    } else if (bookmarkStore.getCategory_id() == campaignCategoryId) {
                        storeIntent.putExtra("isCampaignCategory", true);
                    }
                    startActivityForResult(storeIntent, REQUEST_CODE_BOOKMARK_ACTIVITY);
                }
            }
        });

        // Routes start on foot from the tapped store; the user can switch to driving once the
        // route is shown.
        map_route_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextRoutingOption(ROUTE_WALK, getLastDrawableId(), getLastTabCoordinate());
            }
        });

        dropPopupView = inflater.inflate(R.layout.map_drop_pin_popup, bookmark_layout, false);
        map_pin_route_layout = (LinearLayout) dropPopupView.findViewById(R.id.map_pin_route_layout);
        map_pin_route_text = (TextView) dropPopupView.findViewById(R.id.map_pin_route_text);
        add_pin_text = (TextView) dropPopupView.findViewById(R.id.add_pin_text);
        add_pin_text.setText(savePin);
        map_pin_route_text.setText(mapRoute);

        // Passes the tapped pin's coordinate as "latitude:longitude" to the add-favorite screen.
        add_pin_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SKCoordinate coordinate = getLastTabCoordinate();
                Intent checkInIntent = NextIntent(AddFavoriteSpotActivity.class);
                // e.g. a pin at 1.3, 103.8 is sent as "1.3:103.8".
                checkInIntent.putExtra("geoPoint", coordinate.getLatitude() + ":" + coordinate.getLongitude());
                startActivity(checkInIntent);
            }
        });

        map_pin_route_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextRoutingOption(ROUTE_WALK, getLastDrawableId(), getLastTabCoordinate());
            }
        });
    }

    /**
     * A new adapter over the current bookmarkList; the rows are not diffed.
     */
    public void updateBookmarkListView() {
        bookmarkListAdapter = new BookmarkListAdapter(bookmarkList);
        bookmark_listview.setAdapter(bookmarkListAdapter);
        bookmarkListAdapter.notifyDataSetChanged();
    }

    /**
     * The toggle button shows the mode it switches to, and the favorites shortcut appears only on
     * the map.
     */
    private void setListMapImages() {
        if (isListView) {
            bookmark_map.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmark_map));
            bookmark_fav_img.setVisibility(View.GONE);
        } else {
            bookmark_map.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmark_list));
            bookmark_fav_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows exactly one of the list and map layouts.
     */
    public void setSelectorVisibiliy() {
        if (isListView) {
            list_layout.setVisibility(View.VISIBLE);
            map_layout.setVisibility(View.GONE);
        } else {
            list_layout.setVisibility(View.GONE);
            map_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the chosen tab; ranking mode also forces the list visible and hides the empty
     * state, which only bookmarks use.
     */
    private void setSwitchView() {
        if (isRankingList) {
            switchLeftText.setTextColor(ContextCompat.getColor(this, R.color.white));
            switchRightText.setTextColor(ContextCompat.getColor(this, R.color.bookmark_unhighlight_text));
            bookmark_empty_layout.setVisibility(View.GONE);
            bookmark_listview.setVisibility(View.VISIBLE);
        } else {
            switchLeftText.setTextColor(ContextCompat.getColor(this, R.color.bookmark_unhighlight_text));
            switchRightText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Reads through the shared db field, so the caller must have created db; the load tasks do
     * that before calling. Returns null when no store has this id.
     */
    public LCO_storeBean getLCOStoreBeanFromId(int id) {
        LCO_storeBean lcoStoreBean = null;
        LCO_storeDAO dao_store = new LCO_storeDAO(db.open());
        Cursor cursor_store = dao_store.getExistLCO_StoreById(id);
        if (cursor_store.getCount() > 0) {
            cursor_store.moveToFirst();
            lcoStoreBean = HashMapUtils.lcoStoreCursorToBean(cursor_store);
        }
        cursor_store.close();
        return lcoStoreBean;
    }

    /**
     * Opens its own database, reads column 9 of the favorite row, a "latitude:longitude" string
     * such as "1.30:103.85", and returns the parsed coordinate. keepForMap also stores it in
     * latLngFromFav for onSurfaceCreated. Any failure gives null, and the cursor and database are
     * closed in every case.
     */
    private SKCoordinate getFavoriteLocation(boolean keepForMap, int favoriteId) {
        CreateDatabase favoriteDb = null;
        Cursor cursor_store = null;
        SKCoordinate favLatLong = null;
        try {
            favoriteDb = new CreateDatabase(this);
            StoreDAO dao_store = new StoreDAO(favoriteDb.open());
            cursor_store = dao_store.getAllStoreByPrimaryId(favoriteId);
            if (cursor_store.moveToFirst()) {
                // coordinate is stored as "latitude:longitude"
                String coordinate = cursor_store.getString(9);
                double latitude = Double.parseDouble(coordinate.split(":")[0].trim());
                double longitude = Double.parseDouble(coordinate.split(":")[1].trim());
                favLatLong = new SKCoordinate(latitude, longitude);
                Log.i("", "Favorite latLong: " + favLatLong);
                if (keepForMap)
                    latLngFromFav = favLatLong;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor_store != null)
                cursor_store.close();
            if (favoriteDb != null)
                favoriteDb.close();
        }
        return favLatLong;
    }

    /**
     * Only three request codes get work: a changed store reloads the bookmarks, a chosen favorite
     * is kept for a pin, and a favorite picked as destination completes a route.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BOOKMARK_ACTIVITY: {
                if (resultCode == RESULT_OK)
                    new LoadBookmarkTask().execute("");
                break;
            }
            // The favorite is not drawn here: latLngFromFav waits for onSurfaceCreated, which uses
            // it only when the start intent has no "MapCenter" or "MapZoom".
            case REQUEST_CODE_BOOKMARK_SHOW_FAV: {
                if (resultCode == RESULT_OK && data.getIntExtra("fav_id", 0) != 0) {
                    clearPopupInfoWindow();
                    getFavoriteLocation(true, data.getIntExtra("fav_id", 0));
                }
                break;
            }
            // Expects the start marker from setRoutingValue to exist, since the route runs from
            // routeMarkers.get(0) to the favorite.
            case REQUEST_CODE_BOOKMARK_ROUTE_TO_FAV: {
                if (resultCode == RESULT_OK && data.getIntExtra("fav_id", 0) != 0) {
                    clearPopupInfoWindow();
                    getFavoriteLocation(true, data.getIntExtra("fav_id", 0));
                    SKCoordinate start = routeMarkers.get(0).getLocation();
                    SKCoordinate destination = getFavoriteLocation(false, data.getIntExtra("fav_id", 0));
                    SKAnnotation annotation;
                    if (isSmallResPhone) {
                        annotation = createRouteMarker(destination, R.drawable.pin_small_drop);
                    } else {
                        annotation = createRouteMarker(destination, R.drawable.map_drop_pin);
                    }
                    routeMarkers.add(annotation);
                    mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                    createRouting(selectedRoute, start, destination);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * super.onClick runs first so the base class can handle its shared views before the ids below.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.slide_menu: {
                super.openSlideMenu(context, false);
                break;
            }
            // Bookmarks are reloaded from the database on each switch, unlike the cached ranking.
            case R.id.bookmark_switch_right: {
                isRankingList = false;
                setSwitchView();
                setSelectorVisibiliy();
                new LoadBookmarkTask().execute("");
                break;
            }
            // The ranking is built once and reused; with the map ready its pins are redrawn even
            // while the list shows, so a later flip to the map is current.
            case R.id.bookmark_switch_left: {
                isRankingList = true;
                setSwitchView();
                setSelectorVisibiliy();
                if (rankingList == null) {
                    new LoadRankingTask().execute("");
                } else {
                    if (pd.isShowing())
                        pd.dismiss();
                    bookmarkListAdapter = new BookmarkListAdapter(rankingList);
                    bookmark_listview.setAdapter(bookmarkListAdapter);
                    bookmarkListAdapter.notifyDataSetChanged();
                    // The map button is shown for a non-empty ranking and not hidden otherwise.
                    if (rankingList.size() > 0)
                        bookmark_map.setVisibility(View.VISIBLE);
                    if (mapView != null)
                        displayAllBookmarkLocation();
                    else
                        loadPins = true;
                }
                break;
            }
            case R.id.map_walk_layout: {
                // The selector line moves back only when it was on the drive side; the route is
                // recalculated between the endpoints recorded by the first createRouting.
                if (selectedRoute == ROUTE_DRIVE) {
                    TranslateAnimation animation = new TranslateAnimation(route_selector_line.getWidth(), 0, 0, 0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }

                route_walk_img.setImageResource(R.drawable.map_walk_selected);
                route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
                route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));

                selectedRoute = ROUTE_WALK;
                createRouting(ROUTE_WALK, lastStartCoordinate, lastEndCoordinate);
                break;
            }
            // Mirror of the walk case: the line slides right by its own width only when walking
            // was selected.
            case R.id.map_drive_layout: {
                if (selectedRoute == ROUTE_WALK) {
                    TranslateAnimation animation = new TranslateAnimation(0, route_selector_line.getWidth(), 0, 0);
                    animation.setDuration(200);
                    animation.setFillAfter(true);
                    route_selector_line.startAnimation(animation);
                }

                route_walk_img.setImageResource(R.drawable.map_walk_unselected);
                route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
                route_drive_img.setImageResource(R.drawable.map_drive_selected);
                route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));

                selectedRoute = ROUTE_DRIVE;
                createRouting(ROUTE_DRIVE, lastStartCoordinate, lastEndCoordinate);
                break;
            }
            // Removes the route and its markers; clearRoutes then brings back the bookmark pins.
            case R.id.map_route_close_img: {
                clearRoutes();
                break;
            }
            // Starts real navigation following actual GPS positions, hides the route panel, shows
            // the stop button and switches the map to 3D.
            case R.id.start_navi_layout: {
                SKNavigationSettings navigationSettings = new SKNavigationSettings();
                /**
                 * set the navigation type
                 */
                navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
                navigationSettings.setShowRealGPSPositions(true);
                navigationSettings.setSplitRouteEnabled(true);

                // Pedestrian navigation is chosen only for walking; for driving no navigation mode
                // is set here.
                if (selectedRoute == 0) {
                    navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.PEDESTRIAN);
                }
                /** get the navigation manager object */
                SKNavigationManager navigationManager = SKNavigationManager.getInstance();
                /** set the map view */
                navigationManager.setMapView(mapView);
                /** set listener for navigation events */
                navigationManager.setNavigationListener(this);
                /** start navigation */

                navigationManager.startNavigation(navigationSettings);

                navigationShowing = true;
                navi_stop_btn.setVisibility(View.VISIBLE);
                navi_stop_btn.setOnClickListener(this);
                map_route_close_img.setVisibility(View.GONE);
                routing_info_layout.setVisibility(View.GONE);

                /** set 3d view mode */
                mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
                // The stop button is visible for the whole navigation, so its keep-screen-on flag
                // keeps the display awake; stopNavigation clears it.
                navi_stop_btn.setKeepScreenOn(true);
                break;
            }
            // Stopping by hand keeps the route on screen.
            case R.id.navi_stop_btn: {
                stopNavigation(false);
                break;
            }
            case R.id.bookmark_fav_img: {
                startActivity(NextIntent(FavoriteActivity.class));
                break;
            }
            // Toggles between list and map. List to map needs storage permission first; map to
            // list stops any navigation and plays the flip backwards.
            case R.id.bookmark_map: {
                if (isListView) {
                    // The map view needs storage access. Without it the flip is cancelled and,
                    // once granted, onRequestPermissionsResult case REQUEST_GENERAL_PERMS performs it without
                    // animation.
                    if (!TravelDoorUtils.canAccessStorage(this)) {
                        // request storage permission
                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!shouldShowRationale) {
                            String message = TravelDoorUtils.getStringWithLan(context, "permission_storage_map_res_", lang);
                            DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(BookMarkActivity.this, TravelDoorConstant.GENERAL_PERMS, TravelDoorConstant.REQUEST_GENERAL_PERMS);
                                }
                            };
                            DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };

                            TravelDoorUtils.showMessageOkCancelDialog(context, lang, message, okAction, cancelAction);
                        } else
                            ActivityCompat.requestPermissions(this, TravelDoorConstant.GENERAL_PERMS, TravelDoorConstant.REQUEST_GENERAL_PERMS);
                        return;
                    }

                    // A new FlipAnimation per trip to the map; the way back reverses this same
                    // instance.
                    flipAnimation = new FlipAnimation(list_layout, map_layout);
                    isListView = false;
                } else {
                    if (navigationShowing)
                        stopNavigation(false);
                    flipAnimation.reverse();
                    isListView = true;
                }
                setListMapImages();
                reloadDisplay(true);
                break;
            }
            default:
                break;
        } // switch
    }

    /**
     * Location updates removed in onPause are requested again, and the map view is resumed;
     * wakeUpFromSleep makes the next clearRoutes skip the pin redraw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wakeUpFromSleep = true;
        if (locationManager != null && TravelDoorUtils.canAccessLocation(this))
            setLocation();
        if (this.mapViewGroup != null)
            this.mapViewGroup.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Navigation is stopped when the screen is no longer visible, keeping the route for later.
     */
    @Override
    protected void onStop() {
        if (navigationShowing)
            stopNavigation(false);
        super.onStop();
    }

    /**
     * Ends navigation and returns to the 2D map. A reached destination removes the route; a manual
     * stop shows the route panel again so navigation can be restarted.
     */
    public void stopNavigation(boolean destinationReached) {
        navigationShowing = false;

        /** set 2d view mode */
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        navi_stop_btn.setVisibility(View.GONE);
        navi_stop_btn.setKeepScreenOn(false);
        navi_stop_btn.setOnClickListener(null);

        /** stop navigation */
        SKNavigationManager.getInstance().stopNavigation();
        if (destinationReached)
            clearRoutes();
        else {
            map_route_close_img.setVisibility(View.VISIBLE);
            routing_info_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts location updates and seeds the statics from the values saved in DataApplication; an
     * empty string leaves a value unchanged and a parse error is only printed. Without permission
     * it only requests it.
     */
    public void checkLocation() {
        if (TravelDoorUtils.canAccessLocation(this)) {
            setLocation();
            try {
                String latStr = dataApplication.getGpsLocationLatitude();
                String longStr = dataApplication.getGpsLocationLongitude();
                if (latStr.length() > 0) gpsLocationLatitude = Double.parseDouble(latStr);
                if (longStr.length() > 0) gpsLocationLongitude = Double.parseDouble(longStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // REQUEST_LOCATION_PERMS has no case in onRequestPermissionsResult, so granting here
            // triggers nothing further until the next check.
            ActivityCompat.requestPermissions(this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
        }
    }

    public void setLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates come at most every 5000 ms or 10 m from each provider the device has; the
        // network provider is used only while the internet is reachable.
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }
        if (TravelDoorUtils.checkInternetStatus(context) &&
                locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("gps location latitude " + location.getLatitude());
        // These statics feed the distance text in both load tasks and the routing fallback when
        // the SDK has no position.
        gpsLocationLatitude = location.getLatitude();
        System.out.println("gps location longitude " + location.getLongitude());
        gpsLocationLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLibraryInitialized(boolean isSuccessful) {

    }

    @Override
    public void onLibraryAlreadyInitialized() {

    }
    /**
     * Runs once the map surface exists: binds mapView, hides the placeholder and sets zoom 12,
     * then performs deferred work in order: bookmark pins, saved state or a favorite pin, and
     * finally dismissing the loading dialog.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        mapView = skMapViewHolder.getMapSurfaceView();
        RelativeLayout view = (RelativeLayout) findViewById(R.id.bookmark_map_background);
        view.setVisibility(View.GONE);
        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);

        mapView.setZoom(12);
        mapSurfaceCreated = true;
        // Deferred pins are drawn here, except when a route is being restored, where
        // reCreateMarkers draws the route markers instead.
        if (loadPins) {
            Log.i("", "loadPins is true at on surface created");
            alertMapExist(true); // if false, will download library also
            // create annotations
            if (!thisIntent.hasExtra("RouteMarkers")) {
                displayAllBookmarkLocation();
            }
        }
        // Saved map state takes priority; a pending favorite pin is used only without it.
        if (thisIntent.hasExtra("MapCenter") || thisIntent.hasExtra("MapZoom")) {
            reCreateMarkers();
        } else if (latLngFromFav != null) {
            // The favorite becomes the dropped pin, and the camera jumps there without animation.
            createDropMarkerView();
            if (dropMarkers == null)
                dropMarkers = new ArrayList<>();
            SKAnnotation annotation = createDropMarker(latLngFromFav);
            dropMarkers.add(annotation);
            mapView.animateToLocation(latLngFromFav, 0);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_POP_OUT);
            latLngFromFav = null;
        }
        if (pd.isShowing())
            pd.dismiss();
    }

    /**
     * Rebuilds the map from NextIntent's extras: center and zoom, dropped pins, then either a
     * favorite-based route, a saved route, or a fresh list load. backToMap keeps the restored pins
     * from being removed when the restored route finishes calculating.
     */
    private void reCreateMarkers() {
        backToMap = true;
        String mapCenter = thisIntent.getStringExtra("MapCenter");
        mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(mapCenter), 0);
        mapView.setZoom(thisIntent.getFloatExtra("MapZoom", 12));

        // "DropMarkers" holds a JSON array of two-number arrays, e.g. "[[1.3, 103.8]]".
        if (thisIntent.hasExtra("DropMarkers")) {
            try {
                createDropMarkerView();
                if (dropMarkers == null) {
                    dropMarkers = new ArrayList<SKAnnotation>();
                    latLngStringList = new ArrayList<String>();
                }

                String markersStr = thisIntent.getStringExtra("DropMarkers");
                JSONArray markers = new JSONArray(markersStr);

                boolean forRouting = thisIntent.getBooleanExtra("forRouting", false);

                // Coming back from FavoriteActivity in routing mode: prevCoord is the route start
                // and the last dropped-pin entry the destination; the loop and saved-route steps
                // below are skipped.
                if (forRouting) {
                    try {
                        int drawableId = R.drawable.map_drop_pin;
                        if (isSmallResPhone) {
                            drawableId = R.drawable.pin_small_drop;
                        }
                        if (routeMarkers == null) {
                            routeMarkers = new ArrayList<SKAnnotation>();
                        }

                        String latLngString = thisIntent.getStringExtra("prevCoord");
                        // The brackets are removed and the rest split on the comma, e.g. "[1.3,
                        // 103.8]" gives "1.3" and " 103.8"; Double.parseDouble ignores the leading
                        // space.
                        String latLngString1 = latLngString.replaceAll("\\[|\\]", "");

                        String[] latlng = latLngString1.split(",");
                        SKCoordinate start = new SKCoordinate(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                        SKAnnotation annotation = createRouteMarker(start, thisIntent.getIntExtra("prevDrawable", drawableId));
                        routeMarkers.add(annotation);
                        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                        // The last entry is used as destination, so with several dropped pins only
                        // the newest counts.
                        JSONArray JSONObject = markers.getJSONArray(markers.length() - 1);
                        SKCoordinate destination = new SKCoordinate(JSONObject.getDouble(0), JSONObject.getDouble(1));
                        annotation = createRouteMarker(destination, drawableId);
                        routeMarkers.add(annotation);
                        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

                        selectedRoute = ROUTE_WALK;
                        nextRouteLocation = NEXT_ROUTE_LOCATION_FAV;

                        // backToMap is cleared so the new route's completion removes the remaining
                        // dropped and bookmark pins.
                        backToMap = false;
                        createRouting(selectedRoute, start, destination);
                        if (pd.isShowing())
                            pd.dismiss();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each bad entry is skipped alone; createDropMarker keeps one dropped-pin id, so
                // later entries take the place of earlier ones.
                for (int i = 0; i < markers.length(); i++) {
                    try {
                        JSONArray JSONObject = markers.getJSONArray(i);
                        SKCoordinate destination = new SKCoordinate(JSONObject.getDouble(0), JSONObject.getDouble(1));
                        SKAnnotation annotation;
                        annotation = createDropMarker(destination);
                        latLngStringList.add(destination.toString());
                        dropMarkers.add(annotation);
                        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each saved entry goes through createRouteMarker, which appends it to routeStringList
        // again, so the saved route state is rebuilt along with the markers.
        if (thisIntent.hasExtra("RouteMarkers")) {
            try {
                if (routeMarkers == null) {
                    routeMarkers = new ArrayList<SKAnnotation>();
                }
                String markersStr = thisIntent.getStringExtra("RouteMarkers");
                JSONArray markers = new JSONArray(markersStr);

                SKCoordinate start = null, destination = null;
                for (int i = 0; i < markers.length(); i++) {
                    try {
                        JSONObject JSONObject = markers.getJSONObject(i);
                        JSONArray coordinates = JSONObject.getJSONArray("LatLng");
                        SKCoordinate location = new SKCoordinate(coordinates.getDouble(0), coordinates.getDouble(1));
                        // Entries 0 and 1 are the start and destination; a failing entry leaves
                        // its slot null and no route is calculated.
                        if (i == 0)
                            start = location;
                        else if (i == 1)
                            destination = location;
                        int pinResource = JSONObject.getInt("PinResource");
                        SKAnnotation annotation;
                        annotation = createRouteMarker(location, pinResource);
                        routeMarkers.add(annotation);
                        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (markers.length() >= 2 && start != null && destination != null) {
                    if (thisIntent.hasExtra("SelectedRoute"))
                        selectedRoute = thisIntent.getIntExtra("SelectedRoute", ROUTE_NONE);
                    if (thisIntent.hasExtra("NextRouteLocation"))
                        nextRouteLocation = thisIntent.getIntExtra("NextRouteLocation", NEXT_ROUTE_LOCATION_NONE);
                    // The selector line has to be moved to the drive side without a click, so it
                    // is shifted almost at once (10 ms).
                    if (selectedRoute == ROUTE_DRIVE) {

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float paddingPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
                        float width = route_selector_line.getWidth();
                        // Before layout the line has no width, so half of the screen width minus
                        // 20dp is used, e.g. (1080 - 60) / 2 = 510 pixels at density 3.
                        if (width == 0)
                            width = (metrics.widthPixels - paddingPixel) / 2;
                        TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
                        animation.setDuration(10);
                        animation.setFillAfter(true);
                        route_selector_line.startAnimation(animation);

                        route_walk_img.setImageResource(R.drawable.map_walk_unselected);
                        route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
                        route_drive_img.setImageResource(R.drawable.map_drive_selected);
                        route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
                        route_selector_line = findViewById(R.id.route_selector_line);

                    } else { // if route selected is walk, do this
                        route_walk_img.setImageResource(R.drawable.map_walk_selected);
                        route_walk_text.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
                        route_drive_img.setImageResource(R.drawable.map_drive_unselected);
                        route_drive_text.setTextColor(ContextCompat.getColor(this, R.color.map_unselected_black));
                    }
                    createRouting(selectedRoute, start, destination);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a saved route the list is reloaded, and that load draws the pins; backToMap
            // is cleared since no route calculation will consume it.
            if (isRankingList)
                new LoadRankingTask().execute("");
            else
                new LoadBookmarkTask().execute("");
            backToMap = false;
        }
        if (pd.isShowing())
            pd.dismiss();
    }

    /**
     * Keeps one dropped pin: if an id was already issued, the old pins leave the map and the id
     * resets, so each new pin gets id 100001. Uses dropMarkerView, so createDropMarkerView must
     * run first.
     */
    public SKAnnotation createDropMarker(SKCoordinate location) { // create annotation
        // the unique id is kept
        if (lastDropId != MINIMUM_DROP_ID) {
            clearDropMarkers(false);// max 1 pin dropin
            lastDropId = MINIMUM_DROP_ID;
        }

        // 100000 is the reset value and the pre-increment makes 100001, above every store id and
        // below MINIMUM_ROUTE_ID.
        dropAnnotationDrawable = new SKAnnotation(++lastDropId);
        dropAnnotationDrawable.setLocation(location);
        dropAnnotationDrawable.setMinimumZoomLevel(2);
        dropAnnotationDrawable.setOffset(new SKScreenPoint(0, annotationHeight / 2));
        dropAnnotationDrawable.setAnnotationView(dropMarkerView);
        return dropAnnotationDrawable;
    }

    /**
     * Makes a new pin view in dropMarkerView for the next createDropMarker.
     */
    public void createDropMarkerView() {
        pinRelativeView = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pin_category_view, null, false);
        pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
        dropMarkerView = new SKAnnotationView();
        if (isSmallResPhone) {
            pinImageView.setImageResource(R.drawable.pin_small_drop);
        } else {
            pinImageView.setImageResource(R.drawable.map_drop_pin);
        }
        dropMarkerView.setView(pinRelativeView);
    }

    /**
     * Records the tap, then works by id range. While a route waits for a dropped destination,
     * tapping a route marker removes it and tapping any other pin makes it the destination.
     * Otherwise store ids open the store popup and dropped-pin ids the pin popup.
     */
    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        lastClickPopup = annotation;
        lastOpenStoreId = annotation.getUniqueID();

        // choose to drop route to the selected pins
        if (nextRouteLocation == NEXT_ROUTE_LOCATION_DROPPIN && routeMarkers != null) {
            // Removing the only route marker cancels the routing; removing one of two keeps the
            // start and clears the drawn route and its endpoints.
            if (lastOpenStoreId >= MINIMUM_ROUTE_ID) {
                if (routeMarkers.size() == 1) {
                    clearRoutes();
                } else {
                    // The index is taken before removal so routeStringList and routeMarkers lose
                    // the same position.
                    int index = routeMarkers.indexOf(annotation);
                    routeStringList.remove(index);
                    routeMarkers.remove(annotation);
                    mapView.deleteAnnotation(lastOpenStoreId);

                    routing_info_layout.setVisibility(View.GONE);
                    map_route_close_img.setVisibility(View.GONE);

                    SKRouteManager.getInstance().clearCurrentRoute();
                    lastStartCoordinate = lastEndCoordinate = null;
                }
                String text = TravelDoorUtils.getStringWithLan(this, "skmap_pin_removed_", lang);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                return;

            } else if (routeMarkers.size() == 1) {
                // The tapped pin becomes the destination; its image comes from getLastDrawableId,
                // which uses the id just stored in lastOpenStoreId.
                try {
                    SKCoordinate mapCenter = routeMarkers.get(0).getLocation();
                    SKCoordinate location = annotation.getLocation();
                    int resource = getLastDrawableId();
                    SKAnnotation routeAnnotation = createRouteMarker(location, resource);
                    routeMarkers.add(routeAnnotation);
                    mapView.addAnnotation(routeAnnotation, SKAnimationSettings.ANIMATION_NONE);
                    createRouting(selectedRoute, mapCenter, location);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } // nextRouteLocation = drop && routeMarkers != null

        // Store popup: the bean is found by id in the hash of the current list; a missing bean
        // throws and no popup opens.
        if (lastOpenStoreId < MINIMUM_DROP_ID) {
            try {
                SearchStoreBean storeBean;
                if (isRankingList)
                    storeBean = rankingHash.get(lastOpenStoreId);
                else
                    storeBean = bookmarkHash.get(lastOpenStoreId);
                map_store_name.setText(storeBean.getStore_name());
                map_info_rating.setRating(storeBean.getStore_rating());

                // The content is attached hidden and made visible 200 ms after the callout is
                // placed.
                annotationView.setCustomView(catPopupView);
                catPopupView.setVisibility(View.GONE);
                annotationView.setVerticalOffset(annotationOffset);
                annotationView.showAtLocation(annotation.getLocation(), true);

                mapView.bringToFrontAnnotationWithID(lastOpenStoreId);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        catPopupView.setVisibility(View.VISIBLE);
                    }
                }, 200);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lastOpenStoreId < MINIMUM_ROUTE_ID) {
            // Dropped-pin popup, shown the same way; route markers (200000 and up) get no popup.
            try {
                annotationView.setCustomView(dropPopupView);
                dropPopupView.setVisibility(View.GONE);
                annotationView.setVerticalOffset(annotationOffset);
                annotationView.showAtLocation(annotation.getLocation(), true);

                mapView.bringToFrontAnnotationWithID(lastOpenStoreId);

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
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // The position is always kept for routing, but forwarded to the map only once mapView
        // exists.
        this.currentPosition = currentPosition;
        if (mapView == null) {
            Log.i("", "onCurrentPositionUpdate: mapview is null");
        } else {
            /** report the new GPS position */
            SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
        }

    }

    @Override
    public void onDestinationReached() {
        // A reached destination also removes the route.
        stopNavigation(true);

    }

    @Override
    public void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType,
                                   double latitude, double longitude) {

    }

    @Override
    public void onReRoutingStarted() {
        // During navigation the route panel stays hidden while a new route is calculated.
        if (navigationShowing) {
            map_route_close_img.setVisibility(View.GONE);
            routing_info_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {

    }

    /**
     * Spoken advice is played from the audio files named by the advisor set in
     * onRouteCalculationCompleted.
     */
    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
        /** play advice sound files */
        SKToolsAdvicePlayer.getInstance().playAdvice(audioFiles, 1);
    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean accepted) {

    }

    @Override
    public void onTunnelEvent(boolean arg0) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState arg0) {

    }

    @Override
    public void onViaPointReached(int arg0) {

    }

    @Override
    public void onVisualAdviceChanged(boolean arg0, boolean arg1, SKNavigationState arg2) {

    }

    @Override
    public void onAllRoutesCompleted() {

    }

    /**
     * Frames the new route, sets up English audio advice from the offline map resources, shows the
     * start-navigation button only for routes from the current location, and shows the time and
     * distance. Unless the route is a restored one, dropped and bookmark pins are then removed so
     * only the route markers remain.
     */
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        Log.i("", "onRouteCalculationCompleted: " + skRouteInfo.toString());

        // Left padding 123dp and top 15dp, e.g. 369 and 45 pixels at density 3, passed to
        // zoomToRoute.
        int padding_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 123, metrics);
        int padding_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);

        SKRouteManager.getInstance().zoomToRoute(1f, 0.8f, padding_left, padding_top, 0, 0, 0);

        /* offline set route advice */
        String path = TravelDoorConstant.MAP_RES;
        SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
        advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
        advisorSettings.setAdvisorConfigPath(path + "/Advisor");
        advisorSettings.setResourcePath(path + "/Advisor/Languages");
        advisorSettings.setAdvisorVoice("en");
        advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.AUDIO_FILES);
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);

        // Walking routes are drawn in the pedestrian style.
        if (selectedRoute == ROUTE_WALK)
            SKRouteManager.getInstance().renderRouteAsPedestrian(skRouteInfo.getRouteID());
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);

        // Navigation needs the route to start at the device, so the button appears only when the
        // origin was the current location.
        if (nextRouteLocation == NEXT_ROUTE_LOCATION_CURRENT) {
            findViewById(R.id.navi_divider).setVisibility(View.VISIBLE);
            start_navi_layout.setVisibility(View.VISIBLE);
        } else
            start_navi_layout.setVisibility(View.GONE);

        try {
            // Integer division of seconds, e.g. 1530 s gives 25 minutes and 59 s gives 0.
            final int minuteInFloat = skRouteInfo.getEstimatedTime() / 60;
            String minuteFormat = TravelDoorUtils.formatDuration(minuteInFloat, lang, getResources()) + " ";
            map_route_minute.setText(minuteFormat);
            // Meters to kilometers as a float string, e.g. 2340 gives "2.34", shortened by
            // TravelDoorUtils.subStringCustom and shown as "(... km)".
            String kmFormat = TravelDoorUtils.subStringCustom(skRouteInfo.getDistance() / 1000f + "");
            kmFormat = "(" + kmFormat + " km)";
            map_route_km.setText(kmFormat);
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
        // Restored routes keep the restored pins, and the flag is cleared for the next route.
        if (backToMap) {
            backToMap = false;
            return; // when coming back to maps screen, we do not reset the points in bookmarks
        }
        // false keeps the route just drawn; only dropped pins and the popup go, then the store
        // pins.
        clearAllMarkers(false);
        clearAllBookmarkMarker();
    }

    /**
     * A failed calculation shows a message and removes the half-built route, which also redraws
     * the store pins.
     */
    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode arg0) {
        Log.i("", "onRouteCalculationFailed: " + arg0.toString());
        String text = TravelDoorUtils.getStringWithLan(BookMarkActivity.this, "skmap_cant_route_", lang);
        Toast.makeText(BookMarkActivity.this, text, Toast.LENGTH_SHORT).show();
        clearRoutes();
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
        Log.i("", "onServerLikeRouteCalculationCompleted: " + arg0.toString());
    }

    @Override
    public void onOnlineRouteComputationHanging(int arg0) {
        Log.i("", "onOnlineRouteComputationHanging: " + arg0);
    }

    /**
     * Back first only ends navigation; otherwise it opens TopActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (navigationShowing)
            stopNavigation(false);
        else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TopActivity.class);
            startActivity(intent);
            BookMarkActivity.this.finish();
        }
    }

    /**
     * Location updates stop while paused and come back in onResume; wakeUpFromSleep is cleared so
     * a route closed later redraws the pins.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wakeUpFromSleep = false;

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (this.mapViewGroup != null)
            this.mapViewGroup.onPause();
    }

    /**
     * Stops the SDK position updates, removes every marker and route, and unregisters the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentPositionProvider != null)
            currentPositionProvider.stopLocationUpdates();

        clearAllMarkers(true);
        unregisterReceiver(bookmarkReceiver);

        this.mapViewGroup = null;
    }

    @Override
    public void onDoubleTap(SKScreenPoint arg0) {

    }

    /**
     * A long press adds a pin at the pressed point without moving the camera, or completes a route
     * waiting for a dropped destination.
     */
    @Override
    public void onLongPress(SKScreenPoint point) { // tap on maps to pin
        if (mapView != null) {
            addPinAt(mapView.pointToCoordinate(point), false);
        }
    }

    /**
     * A tap with a popup open only closes it; a tap with no popup removes the dropped pin.
     */
    @Override
    public void onSingleTap(SKScreenPoint point) {

        if (annotationView != null) { // if this view is being used
            if (annotationView.getVisibility() != View.GONE) { // if popup is visible, disable annotationView
                annotationView.setVisibility(View.GONE);
                lastOpenStoreId = -1;
            } else // popup not visible, popup is gone, gone for dropMarkers
                clearDropMarkers(true);
        }
    }

    /**
     * Decodes an image file off the UI thread and sets it on an ImageView, if the view still
     * exists when decoding ends.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String data;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {

            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];

            // Target size by platform level: 350 pixels above API 13, 160 above API 10, 130
            // otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                return TravelDoorUtils.decodeSampledBitmapFromFile(data, 350, 350);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                return TravelDoorUtils.decodeSampledBitmapFromFile(data, 160, 160);
            } else {
                return TravelDoorUtils.decodeSampledBitmapFromFile(data, 130, 130);
            }

        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Only storage permission results are handled: if granted while the list shows, the map
     * library is initialized if needed and the map opens without the flip animation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case TravelDoorConstant.REQUEST_GENERAL_PERMS: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isListView) { // show bookmark on maps
                        if (!SKMaps.getInstance().isSKMapsInitialized()) {
                            TravelDoorUtils.initializeSKMapLibrary(dataApplication, TravelDoorConstant.MAP_RES, (byte) 2, this);
                        }
                        flipAnimation = new FlipAnimation(list_layout, map_layout);
                        isListView = false;
                        setListMapImages();
                        reloadDisplay(false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Row views cached in the row's tag so getView does not search them again.
     */
    static class ViewHolder {
        public RelativeLayout ranking_relative;
        public TextView item_rank;
        public TextView item_title;
        public TextView item_category;
        public TextView item_distance;
        public TextView item_area;
        public RatingBar item_rating;
        public ImageView item_image;
        public Button item_coupon;

    }

    /**
     * Feeds the list from the list given at construction; a null list shows no rows.
     */
    private class BookmarkListAdapter extends BaseAdapter {
        ArrayList<SearchStoreBean> items;

        public BookmarkListAdapter(ArrayList<SearchStoreBean> items) {
            this.items = items;
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The button's tag is the row position, used as an index into rankingList or bookmarkList
         * according to the current mode, and the coupon fields are passed to CouponActivity.
         */
        private View.OnClickListener couponListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int index = (int) v.getTag();
                    SearchStoreBean bookmarkStore;
                    if (isRankingList) {
                        bookmarkStore = rankingList.get(index);
                    } else {
                        bookmarkStore = bookmarkList.get(index);
                    }

					/* determine which category it belongs */
                    boolean isCampaignCategory = false;
                    String storeName = bookmarkStore.getStore_name();
                    Log.d(TAG, "campaign? storeName: " + storeName);

                    if (storeName.startsWith(getString(R.string.campaign_query))) { // campaign store
                        isCampaignCategory = true;
                    } else if (bookmarkStore.getCategory_id() == campaignCategoryId) {
                        isCampaignCategory = true;
                    }
                    Log.d(TAG, "Campaign: isCampaignCategory: " + isCampaignCategory);
                    Bundle detailBundle = new Bundle();
                    detailBundle.putInt("LCO_Store_id", bookmarkStore.getStore_id());
                    detailBundle.putString("nameStore", bookmarkStore.getStore_name());
                    detailBundle.putInt("couponId", bookmarkStore.getCoupon_id());
                    detailBundle.putString("couponInfo", bookmarkStore.getCoupon_info());
                    detailBundle.putString("couponImage", bookmarkStore.getCoupon_image());
                    detailBundle.putString("couponExpiry", bookmarkStore.getCoupon_expiry());
                    detailBundle.putString("couponStartDate", bookmarkStore.getCoupon_start_date());
                    detailBundle.putString("couponInfoToShow", bookmarkStore.getCoupon_info_to_show());
                    detailBundle.putBoolean("isCampaignCategory", isCampaignCategory);
                    Intent intent = new Intent(getBaseContext(), CouponActivity.class);
                    intent.putExtras(detailBundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Reuses the recycled row, then fills rank, coupon, rating, title, category, image and
         * distance.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ranking_item, parent, false);

                holder = new ViewHolder();

                holder.ranking_relative = (RelativeLayout) view.findViewById(R.id.ranking_relative);
                holder.item_rank = (TextView) view.findViewById(R.id.item_rank);
                holder.item_title = (TextView) view.findViewById(R.id.item_title);
                holder.item_category = (TextView) view.findViewById(R.id.item_category);
                holder.item_distance = (TextView) view.findViewById(R.id.item_distance);
                holder.item_area = (TextView) view.findViewById(R.id.item_area);
                holder.item_rating = (RatingBar) view.findViewById(R.id.item_rating);
                holder.item_image = (ImageView) view.findViewById(R.id.item_image);
                holder.item_coupon = (Button) view.findViewById(R.id.item_coupon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SearchStoreBean item = items.get(position);
            // Only ranking beans carry rank text; bookmark beans have "" and hide the rank badge.
            if (item.getRanking().length() > 0) {
                holder.item_rank.setText(item.getRanking());
                holder.item_rank.setVisibility(View.VISIBLE);
                holder.ranking_relative.setVisibility(View.VISIBLE);
            } else {
                holder.item_rank.setVisibility(View.GONE);
                holder.ranking_relative.setVisibility(View.GONE);
            }
            // The coupon button's shared background changes color for coupons that have not
            // started yet.
            if (item.getCoupon_display()) {
                GradientDrawable drawable = (GradientDrawable) holder.item_coupon.getBackground();
                if (item.getIs_new_coupon()) {
                    drawable.setColor(ContextCompat.getColor(context, R.color.coupon_expire_date_greybg));
                } else {
                    drawable.setColor(ContextCompat.getColor(context, R.color.coupon_label_bg));
                }
                String CouponLabel = item.getCoupon_label();
                if (CouponLabel.length() > 0) {
                    try {
                        // Only the part before the first "<br/>" is kept, e.g. "10%
                        // off<br/>weekdays" gives "10% off", and remaining markup is turned into
                        // plain text.
                        CouponLabel = CouponLabel.split("<br/>")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (CouponLabel.contains("<") && CouponLabel.contains("<")) {
                            String txt = CouponLabel;
                            CouponLabel = Html.fromHtml(txt).toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.item_coupon.setText(CouponLabel);
                } else {
                    holder.item_coupon.setText(getResources().getString(R.string.store_detail_coupon_jp));
                }
                holder.item_coupon.setVisibility(View.VISIBLE);

                // The position tag tells couponListener which store was pressed, since the
                // listener is shared by every row.
                holder.item_coupon.setTag(position);
                holder.item_coupon.setOnClickListener(couponListener);
            } else {
                holder.item_coupon.setVisibility(View.GONE);
            }
            holder.item_rating.setRating(item.getStore_rating());

            holder.item_title.setText(item.getStore_name());
            holder.item_category.setText(item.getCategory_text());

            // Images are decoded on the UI thread while the row is built, and only with storage
            // permission; otherwise or on failure the noimage drawable is shown.
            if (TravelDoorUtils.canAccessStorage(context)) {
                Log.d("BookMarkActivity", item.getStore_id() + ": " + item.getImage_path());
                Bitmap itemBmp = BitmapFactory.decodeFile(item.getImage_path());
                if (itemBmp != null) {
                    holder.item_image.setImageBitmap(itemBmp);
                } else {
                    holder.item_image.setImageResource(R.drawable.noimage);
                }
            } else {
                holder.item_image.setImageResource(R.drawable.noimage);
            }

            holder.item_distance.setText(item.getDistance_text());

			/* determine which category it belongs */
            boolean isCampaignCategory = false;
            String storeName = item.getStore_name();
            if (storeName.startsWith(getString(R.string.campaign_query))) {
                isCampaignCategory = true;
            } else if (item.getCategory_id() == campaignCategoryId) {
                isCampaignCategory = true;
            }

            // add default intent
            final Intent intent = NextIntent(StoreWithMapActivity.class);
            // The intent carries this screen's state from NextIntent, so the store screen can
            // return to the same view.
            intent.putExtra("store_name", item.getStore_name());
            intent.putExtra("LCO_Store_id", item.getStore_id());
            intent.putExtra("category_id", item.getCategory_id());
            intent.putExtra("distance", item.getDistance_text());
            intent.putExtra("map_to_detail", "");
            intent.putExtra("isCampaignCategory", isCampaignCategory);

            holder.item_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("SearchActivity", "Click Store ... ");
                    startActivity(intent);
                }

            });
            return view;
        }
    }

    /**
     * With no offline map for this app and isShowAlert true, a non-cancelable dialog offers a
     * download, which starts only after the internet check passes.
     */
    public void alertMapExist(Boolean isShowAlert) { //check offline map exists and set the callback to download
        if (!isMapExist() && isShowAlert) {
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);

            alertdialogbuilder.setMessage(TravelDoorUtils.getStringResIdWithLan(this, "skmap_download_", lang));

            alertdialogbuilder.setNegativeButton(TravelDoorUtils.getStringResIdWithLan(this, "general_cancel_", lang),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertdialogbuilder.setPositiveButton(
                    TravelDoorUtils.getStringResIdWithLan(this, "routing_download_now_", lang),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String message = TravelDoorUtils.getStringWithLan(
                                    BookMarkActivity.this, "skmap_download_internet_", lang);
                            if (TravelDoorUtils.checkInternetStatusWithAlert(BookMarkActivity.this, message))
                                new DownloadSKMap(appId).execute("");
                        }
                    });
            alertdialogbuilder.setCancelable(false);
            alertdialogbuilder.show();
        }

    }

    /**
     * The map code is stored under "Code" plus the app id, e.g. "Code7"; a map exists only when
     * that code is non-empty and TravelDoorUtils.offlineMapExist finds its files.
     */
    public boolean isMapExist() { // check if the appId during journey before had saved offline files
        String mapCode = dataApplication.getSKPreinstalledMapCode("Code" + appId);
        if (mapCode.length() > 0 && TravelDoorUtils.offlineMapExist(mapCode))
            return true;
        return false;
    }

    /**
     * Downloads the offline map files for one app id with a percentage dialog, registers them with
     * the map package manager and moves the map to the downloaded region.
     */
    private class DownloadSKMap extends AsyncTask<String, Integer, String> {
        String downloadPath = TravelDoorConstant.MAP_DOWNLOAD;
        int downloadAppId;
        ProgressDialog progressDialog;
        String mapCode, mapCoordinate;

        private DownloadSKMap(int downloadAppId) {
            super();
            this.downloadAppId = downloadAppId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BookMarkActivity.this);
            progressDialog.setTitle(TravelDoorUtils.getStringWithLan(BookMarkActivity.this, "map_routing_download_", lang));
            progressDialog.setMessage(TravelDoorUtils.getStringWithLan(BookMarkActivity.this, "general_download_progress_", lang));

            progressDialog.setProgress(0);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!SKMaps.getInstance().isSKMapsInitialized()) {
                TravelDoorUtils.initializeSKMapLibrary(dataApplication, TravelDoorConstant.MAP_RES, (byte) 1, BookMarkActivity.this);
            }
            /** change from offline to online */
            SKMaps.getInstance().setConnectivityMode((byte) 1);
            Log.i("DownloadSKMap", "Downloading app Id: " + downloadAppId);
            try {
                ApiTravelDoor api = new ApiTravelDoor();
                String uri = api.downloadFileFromURL(downloadAppId);
                uri = TravelDoorUtils.getDataFromInternet(uri);
                // An empty reply returns "" at once, so onPostExecute runs with mapCoordinate
                // still null and does not move the map.
                if (uri.length() < 1) return ""; // connection failed

                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;

                try {
                    JSONObject appToDlUrlsJObj = new JSONObject(uri);
                    mapCode = appToDlUrlsJObj.getString("zentatec_mapcode");
                    mapCoordinate = appToDlUrlsJObj.getString("map_coordinate");
                    Log.i("DownloadSKMap", "- appToDlUrlsJObj - mapCode:" + mapCode + "  mapCoordinate:" + mapCoordinate);

                    // Storing the code here is what isMapExist checks later.
                    dataApplication.setSKPreinstalledMapCode("Code" + downloadAppId, mapCode);
                    dataApplication.setSKPreinstalledMapCoord("Coord" + downloadAppId, mapCoordinate);

                    boolean includeUS = false;
                    // For city code 90 the URL lookup includes the US option, and a map code of 20
                    // characters or fewer is replaced by the fixed code below.
                    if (Integer.parseInt(cityCode) == 90) {
                        includeUS = true;
                        if (mapCode.length() <= 20) {
                            mapCode = "JP_138_3872_36_6332_137_9553_37_1849";
                        }
                    }

                    SKPackageURLInfo myMapURL = SKPackageManager.getInstance().getURLInfoForPackageWithCode(mapCode,
                            TravelDoorConstant.LOCAL_MAP_VERSION, includeUS);

                    Map<String, URL> mapDetailDlUrl = new HashMap<String, URL>();
                    mapDetailDlUrl.put(".skm", new URL(myMapURL.getMapURL()));
                    mapDetailDlUrl.put(".txg", new URL(myMapURL.getTexturesURL()));
                    mapDetailDlUrl.put(".ngi", new URL(myMapURL.getNgiFileURL()));
                    mapDetailDlUrl.put(".ngi.dat", new URL(myMapURL.getNgiDatFileURL()));

                    Log.i("DownloadSKMap", "- mapDetailDlUrl -\n" + mapDetailDlUrl.toString());

                    // calculate total size
                    int totalFileSize = 0, downloadSize = 0;
                    // Each file is opened once just to read its length; the sum becomes the
                    // divisor for the progress percentage.
                    for (URL sURL : mapDetailDlUrl.values()) {
                        connection = (HttpURLConnection) sURL.openConnection();
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        totalFileSize += connection.getContentLength();
                        connection.disconnect();
                    }
                    Log.i("DownloadSKMap", "total to download file szie " + totalFileSize);
                    File f = new File(downloadPath);
                    if (!f.exists())
                        f.mkdirs();

                    for (Map.Entry<String, URL> mapDlUrl : mapDetailDlUrl.entrySet()) {
                        try {
                            String fileSuffix = mapDlUrl.getKey();
                            URL fileURL = mapDlUrl.getValue();
                            // download the file
                            Log.i("DownloadSKMap", "---> DOWNLOADING... " + fileURL);

                            connection = (HttpURLConnection) fileURL.openConnection();
                            connection.connect();

                            // input stream to read file - with 8k buffer
                            input = new BufferedInputStream(connection.getInputStream(), 8192);
                            // output stream to write file
                            output = new FileOutputStream(downloadPath + mapCode + fileSuffix, false);

                            byte buffer[] = new byte[8192];
                            int count;
                            while ((count = input.read(buffer)) != -1) {
                                downloadSize += count;
                                // The long multiply avoids int overflow, e.g. 30,000,000 bytes
                                // times 100 is past the int range; 1,250,000 of 5,000,000 gives
                                // 25.
                                publishProgress(totalFileSize > 0 ? (int) ((downloadSize * 100L) / totalFileSize) : 0);
                                output.write(buffer, 0, count);
                            }

                            Log.i("DownloadSKMap", "---> DOWNLOADED ABOVE URL ENDED... ");
                        } catch (Exception e) {
                            // a failed file download aborts the whole download
                            e.printStackTrace();
                            // A single failed file ends the whole download with null; the finally
                            // block below still closes the open streams and connection.
                            return null;
                        }
                        // Each file's streams are closed before the next file opens, since the
                        // shared variables are overwritten.
                        output.flush();
                        output.close();
                        input.close();
                        connection.disconnect();
                    }
                    // add the offline package to the package manager
                    SKPackageManager.getInstance().addOfflinePackage(downloadPath, mapCode);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null)
                        connection.disconnect();

                }
            }// try outside
            catch (Exception e) {
                e.printStackTrace();
            }
            // Reached unless doInBackground returned early, removing the old map and routing
            // folders for this language and city.
            try {
                // delete old route map files
                File destPath = new File(TravelDoorConstant.ROOT_APP_PATH + "/" + lang + "/" + cityCode);
                TravelDoorUtils.deleteDir(new File(destPath, "android_map"));
                TravelDoorUtils.deleteDir(new File(destPath, "map_routing"));
            }catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        } // doInBackground

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // At 100 or more the dialog switches to the unpack message in the language picked by
            // lang; below 100 it shows the download message and the percentage.
            int count = progress[0];
            if (count >= 100) {
                if (lang.equals("001"))
                    progressDialog.setMessage(getText(R.string.select_country_unzip_jp));
                else
                    progressDialog.setMessage(getText(R.string.select_country_unzip_en));
                progressDialog.setProgress(100);
            } else {
                if (lang.equals("001"))
                    progressDialog.setMessage(getText(R.string.general_download_progress_jp));
                else
                    progressDialog.setMessage(getText(R.string.general_download_progress_en));
                progressDialog.setProgress(count);
            }
            // Below 100 the message is set once more from the language-aware lookup, replacing the
            // one set above.
            if (count < 100)
                progressDialog.setMessage(TravelDoorUtils.getStringWithLan(BookMarkActivity.this, "general_download_progress_", lang));
        }

        @Override
        protected void onPostExecute(String result) { // file downloaded and unzipped
            // result is null only after a failed file, so only a completed run moves the map to
            // the stored coordinate at zoom 12.
            progressDialog.dismiss();
            if (result != null && mapCoordinate != null) {
                mapView.animateToLocation(TravelDoorUtils.stringToSKCoord(mapCoordinate), 0);
                mapView.setZoom(12); //reset zoom after downloading routing library due to repositioned location on maps
            }
        }

    }

    /**
     * First startup step: the background part reads app settings and binds the view fields, and
     * the UI part adds listeners and localized texts, then restores the map or starts a list load,
     * so the load tasks see appId and cityCode already set.
     */
    private class InitTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // appId and cityCode are read here and used by the load tasks, the map download and
            // isMapExist.
            dataApplication.setHomeActivity(false);
            appId = dataApplication.getCurrentAppId("CurrentAppId");
            cityCode = dataApplication.getCityCode("CityCode");
            String versionName = getApplicationContext().getPackageName();
            if (TravelDoorUtils.hideOptionalTour(versionName))
                showOptionalToursOEMs = false;

            bookmark_layout = (RelativeLayout) findViewById(R.id.bookmark_layout);

            bookmark_flipper = findViewById(R.id.bookmark_flipper);
            bookmark_map = (ImageView) findViewById(R.id.bookmark_map);
            bookmark_fav_img = (ImageView) findViewById(R.id.bookmark_fav_img);
            bookmark_switch_left = (RelativeLayout) findViewById(R.id.bookmark_switch_left);
            bookmark_switch_right = (RelativeLayout) findViewById(R.id.bookmark_switch_right);
            switchLeftText = (TextView) findViewById(R.id.bookmark_switch_text_left);
            switchRightText = (TextView) findViewById(R.id.bookmark_switch_text_right);
            slideMenu = (ImageView) findViewById(R.id.slide_menu);
            list_layout = findViewById(R.id.list_layout);
            map_layout = findViewById(R.id.map_layout);
            bookmark_empty_instruc_img = (ImageView) findViewById(R.id.bookmark_empty_instruc_img);
            flipAnimation = new FlipAnimation(list_layout, map_layout);
            if (TravelDoorUtils.isTdThemeColor(getResources())) {
                leftSwitchDrawable = R.drawable.bookmark_left_switch;
                rightSwitchDrawable = R.drawable.bookmark_right_switch;
            } else {
                leftSwitchDrawable = R.drawable.bookmark_oem_left_switch;
                rightSwitchDrawable = R.drawable.bookmark_oem_right_switch;
            }
            bookmark_empty_layout = (LinearLayout) findViewById(R.id.bookmark_empty_layout);
            bookmark_listview = (ListView) findViewById(R.id.bookmark_listview);

            // Pin sizes follow screen density, e.g. density 3 gives a 192-pixel pin and a
            // 132-pixel callout offset (192 minus 60).
            annotationHeight = (int) (64 * metrics.density);
            annotationOffset = annotationHeight - (int) (20 * metrics.density);

            // A lang value of "001" selects the _jp resource strings, any other value the _en
            // ones.
            if (lang.equals("001")) {
                savePin = getResources().getString(R.string.map_add_to_fav_jp);
                mapRoute = getResources().getString(R.string.map_route_jp);
            } else {
                savePin = getResources().getString(R.string.map_add_to_fav_en);
                mapRoute = getResources().getString(R.string.map_route_en);
            }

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
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The popup views must exist before any pin can be tapped.
            initMapPopupViews();
            // When restoring the map the toggle and favorites button are set for map mode right
            // away.
            if (centerMap) {
                bookmark_map.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmark_list));
                bookmark_fav_img.setVisibility(View.VISIBLE);
            }
            bookmark_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchStoreBean bookmarkStore;
                    if (isRankingList)
                        bookmarkStore = rankingList.get(position);
                    else
                        bookmarkStore = bookmarkList.get(position);
                    int lco_store_id = bookmarkStore.getStore_id();
                    // determine which category it belongs
                    boolean isCampaignCategory = false;

                    String storeName = bookmarkStore.getStore_name();
                    if (storeName.startsWith(getString(R.string.campaign_query))) {
                        isCampaignCategory = true;
                    }  else if (bookmarkStore.getCategory_id() == campaignCategoryId) {
                        isCampaignCategory = true;
                    }
                    Log.d(TAG, "Campaign: isCampaignCategory: " + isCampaignCategory);
                    Intent storeIntent = NextIntent(StoreWithMapActivity.class);
                    storeIntent.putExtra("fromListView", true);
                    storeIntent.putExtra("LCO_Store_id", lco_store_id);
                    storeIntent.putExtra("isCampaignCategory", isCampaignCategory);
                    startActivityForResult(storeIntent, REQUEST_CODE_BOOKMARK_ACTIVITY);
                }
            });
            slideMenu.setOnClickListener(BookMarkActivity.this);
            bookmark_switch_left.setOnClickListener(BookMarkActivity.this);
            bookmark_switch_right.setOnClickListener(BookMarkActivity.this);
            bookmark_map.setOnClickListener(BookMarkActivity.this);
            bookmark_fav_img.setOnClickListener(BookMarkActivity.this);

            if (lang.equals("001")) {
                switchLeftText.setText(getText(R.string.bookmark_switch_left_jp));
                switchRightText.setText(getText(R.string.bookmark_switch_right_jp));

                couponText = getResources().getString(R.string.promo_jp);
                instructionText1 = getResources().getString(R.string.bookmark_instruc_1_jp);
                instructionText2 = getResources().getString(R.string.bookmark_instruc_2_jp);
                route_walk_text.setText(getResources().getString(R.string.map_walk_jp));
                route_drive_text.setText(getResources().getString(R.string.map_car_jp));
                map_start_navi_text.setText(getResources().getString(R.string.map_navi_start_jp));
                navi_stop_btn.setText(getResources().getString(R.string.map_navi_stop_jp));
            } else {
                switchLeftText.setText(getText(R.string.bookmark_switch_left_en));
                switchRightText.setText(getText(R.string.bookmark_switch_right_en));

                couponText = getResources().getString(R.string.promo_en);
                instructionText1 = getResources().getString(R.string.bookmark_instruc_1_en);
                instructionText2 = getResources().getString(R.string.bookmark_instruc_2_en);
                route_walk_text.setText(getResources().getString(R.string.map_walk_en));
                route_drive_text.setText(getResources().getString(R.string.map_car_en));
                map_start_navi_text.setText(getResources().getString(R.string.map_navi_start_en));
                navi_stop_btn.setText(getResources().getString(R.string.map_navi_stop_en));
            }

            TextView instructionText1View = (TextView) findViewById(R.id.bookmark_empty_instruc_1);
            TextView instructionText2View = (TextView) findViewById(R.id.bookmark_empty_instruc_2);
            instructionText1View.setText(instructionText1);
            instructionText2View.setText(instructionText2);
            map_walk_layout.setOnClickListener(BookMarkActivity.this);
            map_drive_layout.setOnClickListener(BookMarkActivity.this);
            map_route_close_img.setOnClickListener(BookMarkActivity.this);
            start_navi_layout.setOnClickListener(BookMarkActivity.this);

            // Saved map state is restored here only if the surface is already created; otherwise
            // onSurfaceCreated does it.
            if ((thisIntent.hasExtra("MapCenter") || thisIntent.hasExtra("MapZoom")) && mapSurfaceCreated) {
                reCreateMarkers();
            } else {
                if (isRankingList) {
                    new LoadRankingTask().execute("");
                } else {
                    new LoadBookmarkTask().execute("");
                }
            }
        }

    }

    /**
     * Finds the pin for a parent category: "pin_" (or "pin_small_") plus the category icon, e.g.
     * icon "ca_res" gives "pin_ca_res". If no such drawable exists, or the category is missing,
     * the pin is chosen from the category name, and the "others" pin is the last fallback.
     */
    private int getCategoryDrawableId(int id) {
        int categoryDrawableId = R.drawable.pin_ca_others;
        if (isSmallResPhone)
            categoryDrawableId = R.drawable.pin_small_ca_others;
        try {
            String categoryIcon = categoryHash.get(id).icon;
            if (isSmallResPhone) {
                categoryIcon = "pin_small_" + categoryIcon;
                categoryDrawableId = getResources().getIdentifier(categoryIcon, "drawable", getPackageName());
            } else {
                categoryIcon = "pin_" + categoryIcon;
                categoryDrawableId = getResources().getIdentifier(categoryIcon, "drawable", getPackageName());
            }

            // getIdentifier returns 0 when the drawable name is not found.
            if (categoryDrawableId == 0) {
                categoryDrawableId = getPinResource(categoryHash.get(id).name);
            }
        } catch (Exception e) {
            try {
                int defaultPinResource = getPinResource(categoryHash.get(id).name);
                categoryDrawableId = defaultPinResource;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return categoryDrawableId;
    }

    /**
     * Matches the category name against the localized names in a fixed order and returns the first
     * match's pin, or the "others" pin. Some tests use case-insensitive equality and some a
     * case-sensitive substring check, so a name containing the restaurant text also matches.
     */
    private int getPinResource(String category) {
        int updateMapCategoryRes = R.drawable.pin_ca_others;
        if (isSmallResPhone)
            updateMapCategoryRes = R.drawable.pin_small_ca_others;
        if (category.equalsIgnoreCase(getResources().getString(R.string.cat_accommodation_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_accommodation_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_ac : R.drawable.pin_ca_ac;
        } else if (category.contains(getResources().getString(R.string.cat_attraction_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_attraction_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_to : R.drawable.pin_ca_to;
        } else if (category.contains(getResources().getString(R.string.cat_beauty_en)) ||
                category.contains(getResources().getString(R.string.cat_spa_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_beauty_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_rel : R.drawable.pin_ca_rel;
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.cat_entertainment_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_entertainment_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_of : R.drawable.pin_ca_of;
        } else if (category.contains(getResources().getString(R.string.cat_restaurant_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_restaurant_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_res : R.drawable.pin_ca_res;
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.cat_shop_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_shop_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_sh : R.drawable.pin_ca_sh;
        } else if (category.contains(getResources().getString(R.string.cat_tour_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_tour_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_tour_package : R.drawable.pin_ca_tour_package;
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.cat_transport_en)) ||
                category.equalsIgnoreCase(getResources().getString(R.string.cat_transport_jp))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_mrt : R.drawable.pin_ca_mrt;
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.cat_jcb))) {
            updateMapCategoryRes = isSmallResPhone ? R.drawable.pin_small_ca_jcb : R.drawable.pin_ca_jcb;
        }
        return updateMapCategoryRes;
    }

    /**
     * Needs a prior annotation tap; the popup buttons that call this only exist after one.
     */
    public SKCoordinate getLastTabCoordinate() {
        SKCoordinate catLatLong = null;
        catLatLong = lastClickPopup.getLocation();
        return catLatLong;
    }

    /**
     * For a store pin, the pin of its parent category; -1 when its category id is 0. For dropped
     * or route pins, the drop pin image.
     */
    public int getLastDrawableId() {
        int drawableId = -1;
        if (lastOpenStoreId < MINIMUM_DROP_ID) {
            int categoryId = 0;

            if (isRankingList && rankingHash != null)
                categoryId = rankingHash.get(lastOpenStoreId).getCategory_id();
            else if (!isRankingList && bookmarkHash != null) {
                categoryId = bookmarkHash.get(lastOpenStoreId).getCategory_id();
            }
            if (categoryId > 0) {
                drawableId = getCategoryDrawableId(Integer.parseInt(categoryHash.get(categoryId).getParent()));
            }
        } else {
            drawableId = R.drawable.map_drop_pin;
            if (isSmallResPhone)
                drawableId = R.drawable.pin_small_drop;
        }
        return drawableId;
    }

    private HashMap<Integer, String> parentCategoriesHashMap;

    public HashMap<Integer, String> getParentCategoriesHashMap() {
        // Maps parent category id (column 0) to name (column 1) for the current app; used for the
        // ranking's category text.
        CreateDatabase db = new CreateDatabase(this.getBaseContext());
        CategoriesDAO dao_category = new CategoriesDAO(db.open());
        Cursor cursor_parentCategory = dao_category.getAllParentCategories(
                dataApplication.getCurrentAppId("CurrentAppId"));
        cursor_parentCategory.moveToFirst();

        HashMap<Integer, String> parentHashMap = new HashMap<Integer, String>();
        for (int i = 0; i < cursor_parentCategory.getCount(); i++) {
            parentHashMap.put(cursor_parentCategory.getInt(0), cursor_parentCategory.getString(1));
            cursor_parentCategory.moveToNext();
        }
        cursor_parentCategory.close();

        db.close();

        return parentHashMap;
    }

    /**
     * Each cache is built on first use only, so repeated loads do not query again; it runs on the
     * load tasks' background threads.
     */
    public void loadHashMap() {
        if (categoryHash == null) {
            categoryHash = HashMapUtils.getCategoryWrapHashMapByApplicationId(
                    BookMarkActivity.this, appId);
        }

        if (couponHash == null) {
            couponHash = HashMapUtils.getCouponWrapWithStoreIdHashMapByApplicationId(
                    BookMarkActivity.this, appId);
        }

        if (areaHash == null) {
            areaHash = HashMapUtils.getAreaWrapHashMap(BookMarkActivity.this);
        }

        // optionalTourCategoryId is set together with the rating cache, so it is also resolved
        // only once.
        if (avgRatingHash == null) {
            avgRatingHash = TravelDoorUtils.getDefaultSpotAvgStoreRatingHashMap(BookMarkActivity.this);
            optionalTourCategoryId = TravelDoorUtils.getOptionalTourCategoryId(dataApplication, context, getResources());
        }

        if (parentCategoriesHashMap == null)
            parentCategoriesHashMap = getParentCategoriesHashMap();
    }

    /**
     * Caches keyed by category id, store id, area id and store id, filled by loadHashMap.
     */
    HashMap<Integer, CategoriesBean> categoryHash;
    HashMap<Integer, CouponBean> couponHash;
    HashMap<Integer, AreaBean> areaHash;
    HashMap<Integer, Float> avgRatingHash;
    /**
     * City code from DataApplication, used in image paths, folder cleanup and the map download.
     */
    private String cityCode;


    /**
     * Builds the ranking from the wish list saved for this app: each JSON entry's store_id is
     * looked up, filtered, given coupon, rating, area and distance data, and numbered. The list
     * and hash are replaced before the loop, so a parse failure leaves an empty ranking.
     */
    private class LoadRankingTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            loadHashMap();

            String rankingString = dataApplication.getWishRankingList(appId + "");
            rankingList = new ArrayList<SearchStoreBean>();
            rankingHash = new HashMap<Integer, SearchStoreBean>();

            try {
                // Expects an object whose "wish" array holds objects with a string "store_id".
                JSONObject rankObjects = new JSONObject(rankingString);
                JSONArray rankStoresArray = rankObjects.getJSONArray("wish");
                int count = 0;
                db = new CreateDatabase(BookMarkActivity.this);
                for (int i = 0; i < rankStoresArray.length(); i++) {
                    try {
                        JSONObject rankStoreObject = rankStoresArray.getJSONObject(i);

                        int _id = Integer.parseInt(rankStoreObject.getString("store_id"));

                        LCO_storeBean lcoStoreBean = getLCOStoreBeanFromId(_id);

                        CategoriesBean categoriesBean;
                        try {
                            // A missing store gives a null bean, and the exception here skips that
                            // entry.
                            categoriesBean = categoryHash.get(lcoStoreBean.getCategory_id());
                        } catch (Exception npe) {
                            continue; // skip particular store
                        }
                        if (!showOptionalToursOEMs &&
                                categoriesBean != null &&
                                Integer.valueOf(categoriesBean.getParent()) == optionalTourCategoryId)
                            continue; // skip particular store

                        CouponBean couponBean = couponHash.get(lcoStoreBean.get_id());
                        AreaBean areaBean = areaHash.get(lcoStoreBean.getArea_id());
                        // Ranks count only kept stores, e.g. if the first array entry is skipped,
                        // the next kept store is ranked "1".
                        int ranking = count + 1;
                        Float totalRatingFloat = avgRatingHash.get(lcoStoreBean.get_id());
                        if (totalRatingFloat == null)
                            totalRatingFloat = 0f;

                        String category = "";
                        if (categoriesBean != null) {
                            try {
                                String parent = categoriesBean.getParent();
                                // Category text is "parent  child" with two spaces between the
                                // names.
                                category = parentCategoriesHashMap.get(Integer.valueOf(parent)) + "  " + categoriesBean.getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Only the first of the comma-separated images is used, e.g. "a.jpg,b.jpg"
                        // gives "a.jpg".
                        String temp = lcoStoreBean.getSmall_image1().split(",")[0];
                        String storeImg = temp;

                        SearchStoreBean searchStoreBean;
                        // get the area name
                        String areaName = "";
                        String distanceText = "";
                        try {
                            areaName = areaBean.getArea_name();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final long currentInSeconds = System.currentTimeMillis() / 1000L;
                        boolean is_coupon = false;
                        int coupon_id = 0;
                        boolean isNewCoupon = false;
                        boolean showCoupon = false;
                        String couponStartDate = "0000-00-00";
                        // A coupon shows only if the current time in seconds is not past its
                        // expiry and the store's coupon flag is not "0"; it counts as new while
                        // its start date has not been reached.
                        if (couponBean != null) {
                            coupon_id = couponBean.get_id();
                            long expireInSeconds = TravelDoorUtils.getExpireUnixTime(couponBean.getExpire_date());
                            if (currentInSeconds <= expireInSeconds) {
                                if (!lcoStoreBean.getCoupon_flg().equals("0")) {
                                    is_coupon = true;
                                    couponStartDate = couponBean.getCoupon_start_date();
                                    isNewCoupon = !TravelDoorUtils.hasCouponStarted(couponBean.getCoupon_start_date());
                                }
                            }
                        }
                        // calculate distance && display it
                        if (gpsLocationLatitude != 0 && gpsLocationLongitude != 0) {
                            // Distance text is computed only with a stored fix, from the store's
                            // coordinate to the static last position.
                            double[] latLongDouble = TravelDoorUtils.coordinateToDouble(lcoStoreBean.getCoordinate());

                            if (latLongDouble != null) {
                                double distanceResults = TravelDoorUtils.distanceBetweenTwoPoints(
                                        latLongDouble[0], latLongDouble[1], gpsLocationLatitude, gpsLocationLongitude);
                                String distance = TravelDoorUtils.formatDistance(distanceResults,
                                        BookMarkActivity.this.getResources());
                                distanceText = BookMarkActivity.this.getResources().getString(R.string.search_distance_from) + distance;
                            }
                        }
                        if (is_coupon) {
                            searchStoreBean = new SearchStoreBean(
                                    lcoStoreBean.get_id(),
                                    lcoStoreBean.getStore_name(),
                                    lcoStoreBean.getCoordinate(),
                                    distanceText,
                                    areaName,
                                    totalRatingFloat,
                                    new TravelDoorConstant().path_lco_store(cityCode, lang) + storeImg,
                                    lcoStoreBean.getCategory_id(),
                                    category,
                                    is_coupon,
                                    coupon_id,
                                    couponBean.getCoupon_image(),
                                    couponBean.getExpire_date(),
                                    couponBean.getCoupon_info(),
                                    couponBean.getCoupon_info_to_show(),
                                    isNewCoupon,
                                    showCoupon,
                                    "" + ranking,
                                    couponBean.getCoupon_label(),
                                    couponStartDate,
                                    lcoStoreBean.getStore_start_date()
                            );
                        } else {
                            searchStoreBean = new SearchStoreBean(
                                    lcoStoreBean.get_id(),
                                    lcoStoreBean.getStore_name(),
                                    lcoStoreBean.getCoordinate(),
                                    distanceText,
                                    areaName,
                                    totalRatingFloat,
                                    new TravelDoorConstant().path_lco_store(cityCode, lang) + storeImg,
                                    lcoStoreBean.getCategory_id(),
                                    category,
                                    is_coupon,
                                    coupon_id,
                                    "",
                                    "",
                                    "",
                                    "",
                                    isNewCoupon,
                                    showCoupon,
                                    "" + ranking,
                                    "",
                                    couponStartDate,
                                    lcoStoreBean.getStore_start_date()
                            );
                        }
                        // add ranking
                        rankingList.add(searchStoreBean);
                        rankingHash.put(lcoStoreBean.get_id(), searchStoreBean);

                        count++;
                        // The cap counts kept stores, so the ranking holds at most 50 entries.
                        if (count >= MAX_RANKING)
                            break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // for rankStoresArray
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (db != null) // check if db has been initialized
                    db.close();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The ranking has no empty state; in map mode it checks for the offline map, or defers
            // pins until the surface exists.
            if (pd.isShowing())
                pd.dismiss();
            bookmark_empty_layout.setVisibility(View.GONE);
            bookmarkListAdapter = new BookmarkListAdapter(rankingList);
            bookmark_listview.setAdapter(bookmarkListAdapter);
            bookmarkListAdapter.notifyDataSetChanged();
            if (!isListView) { // if view is map
                if (mapView != null) {
                    alertMapExist(true);
                } else {
                    loadPins = true; // tells onSurfaceCreated to create pins once mapView is initialized
                }
            }
            // set map || list visibility
            setListMapImages();
            setSelectorVisibiliy();
        }

        @Override
        protected void onPreExecute() {
            // Startup reuses the dialog from onCreate; a new one is shown only if it was already
            // dismissed.
            if (!pd.isShowing())
                pd = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_loading_", lang) + "...");
        }

    }

    /**
     * Builds the bookmark list from the database for this app, with the same filtering and coupon
     * rules as the ranking and no rank text, and returns the bookmark row count.
     */
    private class LoadBookmarkTask extends AsyncTask<String, Object, Integer> {
        boolean hasBookmarkCoords = false;

        @Override
        protected Integer doInBackground(String... params) {
            loadHashMap();

            db = new CreateDatabase(BookMarkActivity.this.context);
            try {
                BookMarkDAO dao_bookmark = new BookMarkDAO(db.open());
                // Whether any bookmark has coordinates, which decides whether the map button shows
                // in list mode.
                hasBookmarkCoords = dao_bookmark.getTotalBookmarkWithCoord(appId);

                Cursor cursor_bookmark = dao_bookmark.getAllByApplicationId(appId);
                cursor_bookmark.moveToFirst();

                bookmarkList = new ArrayList<SearchStoreBean>();
                bookmarkHash = new HashMap<Integer, SearchStoreBean>();

                listNum = cursor_bookmark.getCount();

                if (listNum > 0) {
                    do {
                        // Column 3 of a bookmark row holds the store id.
                        int _id = cursor_bookmark.getInt(3);

                        LCO_storeBean lcoStoreBean = getLCOStoreBeanFromId(_id);
                        // In a do-while, continue jumps to moveToNext, so a skipped store still
                        // advances the cursor.
                        if (lcoStoreBean == null)
                            continue;
                        Log.d(TAG, "BookmarkPin: " + lcoStoreBean.toString());
                        CategoriesBean categoriesBean;
                        try {
                            categoriesBean = categoryHash.get(lcoStoreBean.getCategory_id());
                        } catch (Exception npe) {
                            continue;
                        }
                        if (!showOptionalToursOEMs &&
                                categoriesBean != null &&
                                Integer.valueOf(categoriesBean.getParent()) == optionalTourCategoryId)
                            continue;


                        CouponBean couponBean = couponHash.get(lcoStoreBean.get_id());
                        AreaBean areaBean = areaHash.get(lcoStoreBean.getArea_id());
                        Float totalRatingFloat = avgRatingHash.get(lcoStoreBean.get_id());
                        if (totalRatingFloat == null)
                            totalRatingFloat = 0f;

                        String category = "";
                        try {
                            category = lcoStoreBean.getSmall_category();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String temp = lcoStoreBean.getSmall_image1().split(",")[0];
                        String storeImg = temp;

                        SearchStoreBean searchStoreBean;
                        // get the area name
                        String areaName = "";
                        String distanceText = "";

                        try {
                            areaName = areaBean.getArea_name();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final long currentInSeconds = System.currentTimeMillis() / 1000L;
                        boolean is_coupon = false;
                        int coupon_id = 0;
                        boolean isNewCoupon = false;
                        boolean showCoupon = false;
                        String couponStartDate = "0000-00-00";
                        if (couponBean != null) {
                            coupon_id = couponBean.get_id();
                            long expireInSeconds = TravelDoorUtils.getExpireUnixTime(couponBean.getExpire_date());
                            if (currentInSeconds <= expireInSeconds) {
                                if (!lcoStoreBean.getCoupon_flg().equals("0")) {
                                    is_coupon = true;
                                    couponStartDate = couponBean.getCoupon_start_date();
                                    isNewCoupon = !TravelDoorUtils.hasCouponStarted(couponBean.getCoupon_start_date());

                                }
                            }
                        }

                        // calculate distance && display it
                        if (gpsLocationLatitude != 0 && gpsLocationLongitude != 0) {
                            double[] latLongDouble = TravelDoorUtils.coordinateToDouble(lcoStoreBean.getCoordinate());

                            if (latLongDouble != null) {

                                double distanceResults = TravelDoorUtils.distanceBetweenTwoPoints(
                                        latLongDouble[0], latLongDouble[1], gpsLocationLatitude, gpsLocationLongitude);
                                String distance = TravelDoorUtils.formatDistance(distanceResults,
                                        BookMarkActivity.this.getResources());

                                distanceText = BookMarkActivity.this.getResources().getString(R.string.search_distance_from) + distance;
                            }
                        }

                        if (is_coupon) {
                            searchStoreBean = new SearchStoreBean(lcoStoreBean.get_id(), lcoStoreBean.getStore_name(),
                                    lcoStoreBean.getCoordinate(), distanceText, areaName, totalRatingFloat,
                                    new TravelDoorConstant().path_lco_store(cityCode, lang) + storeImg, lcoStoreBean.getCategory_id(),
                                    category, is_coupon, coupon_id, couponBean.getCoupon_image(), couponBean.getExpire_date(),
                                    couponBean.getCoupon_info(), couponBean.getCoupon_info_to_show(), isNewCoupon, showCoupon,
                                    "", couponBean.getCoupon_label(), couponStartDate, lcoStoreBean.getStore_start_date());
                        } else {
                            searchStoreBean = new SearchStoreBean(lcoStoreBean.get_id(), lcoStoreBean.getStore_name(),
                                    lcoStoreBean.getCoordinate(), distanceText, areaName, totalRatingFloat,
                                    new TravelDoorConstant().path_lco_store(cityCode, lang) + storeImg, lcoStoreBean.getCategory_id(),
                                    category, is_coupon, coupon_id, "", "", "", "", isNewCoupon, showCoupon,
                                    "", "", "", lcoStoreBean.getStore_start_date());
                        }
                        // add new store details
                        bookmarkList.add(searchStoreBean);
                        bookmarkHash.put(lcoStoreBean.get_id(), searchStoreBean);
                    } while (cursor_bookmark.moveToNext());
                }
                cursor_bookmark.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed whether or not the read failed, which makes it unusable for
                // getLCOStoreBeanFromId until the next load opens a new one.
                db.close();
            }


            return listNum;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            setSelectorVisibiliy();

            // With no bookmark rows the screen falls back to the list with the empty state, and a
            // toast explains it if the map was showing.
            if (result == 0) {
                if (!isListView) { // if view is map
                    // move to first tab bookmark when dont have any bookmark item
                    Toast.makeText(BookMarkActivity.this, instructionText1 + " " + instructionText2, Toast.LENGTH_SHORT).show();
                }
                isListView = true;
                bookmark_empty_layout.setVisibility(View.VISIBLE);
                bookmark_listview.setVisibility(View.GONE);
                bookmark_map.setVisibility(View.INVISIBLE);
            } else {
                // With bookmarks, list mode rebinds the adapter; map mode draws the pins or defers
                // them until the surface exists.
                setListMapImages();
                if (isListView) { // if view is list
                    bookmark_empty_layout.setVisibility(View.GONE);
                    bookmark_listview.setVisibility(View.VISIBLE);
                    // The map button shows only when a bookmark has coordinates (it was hidden
                    // while the list was empty).
                    bookmark_map.setVisibility(hasBookmarkCoords ? View.VISIBLE : View.INVISIBLE);
                    updateBookmarkListView();
                } else { // if view is map
                    if (mapView != null) {
                        alertMapExist(true);
                        displayAllBookmarkLocation();
                    } else {
                        loadPins = true; // tells onSurfaceCreated to create pins once mapView is initialized
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (!pd.isShowing())
                pd = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_loading_", lang) + "...");
        }

    }

}
