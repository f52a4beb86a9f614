package com.draledor.traveldoor;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import jp.co.jaldevik.portal.R;

/**
 * Map screen. The activity itself is the click listener for the toolbar and route buttons, and it
 * receives map, routing, navigation and position callbacks.
 */
public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener,
        SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener, SKNavigationListener,
        SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {
    String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;
    private Context context;
    private DataApplication dataApplication;
    private DisplayMetrics metrics;
    private boolean justMapView = false;
    private ImageView slideMenu, map_help_image, favorite_image, location_btn, category_btn, pinImageView,
            map_route_close_img, route_walk_img, route_drive_img;
    private RatingBar map_info_rating;
    private SKScreenPoint groupPinScreenPoint;
    private int groupPinVaribleHeight, groupAvailableHeight, GPSStatus;
    private float annotationOffset;
    private int annotationHeight;
    private SKMapViewHolder mapViewGroup;
    private LinearLayout map_route_layout, map_walk_layout, map_drive_layout, map_pin_route_layout;
    private View groupPopupView, catPopupView, dropPopupView, route_selector_line;
    private Button category_popup_overlay, navi_stop_btn;
    private TextView map_title, map_store_name, map_route_text, group_title_text, group_route_text, map_pin_route_text, add_pin_text,
            route_walk_text, route_drive_text, map_route_km, map_route_minute, map_start_navi_text;
    private ListView group_listview;
    private ProgressBar group_title_loading, group_list_loading;
    private RelativeLayout default_map_root, pinRelativeView, group_title_layout, group_list_layout, to_store_layout,
            routing_info_layout, start_navi_layout;
    private LinearLayout group_route_layout;
    private SKCalloutView calloutView;
    private String savePin, mapRoute;
    private static String lang;
    private LocationManager locationManager;

    /**
     * Sets up the screen in two passes. The first looks up views and computes pin and popup sizes.
     * The second attaches listeners, inflates the popups, applies language text and starts GPS
     * updates.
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
            route_selector_line = (View) findViewById(R.id.route_selector_line);
            map_route_km = (TextView) findViewById(R.id.map_route_km);
            map_route_minute = (TextView) findViewById(R.id.map_route_minute);
            start_navi_layout = (RelativeLayout) findViewById(R.id.start_navi_layout);
            map_start_navi_text = (TextView) findViewById(R.id.map_start_navi_text);
            map_route_close_img = (ImageView) findViewById(R.id.map_route_close_img);
            navi_stop_btn = (Button) findViewById(R.id.navi_stop_btn);
            // Uses the field metrics, which must be filled before this task runs. The local
            // metrics declared below is separate.
            final float mapDensity = metrics.density;
            // Density 2.0 gives 64 * 2.0 = 128 px, and the offset is 128 - (int)(20 * 2.0) = 88.
            annotationHeight = (int) (64 * mapDensity);
            annotationOffset = annotationHeight - (int) (20 * mapDensity);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout params declared on the pin layout's root element are
            // not applied.
            pinRelativeView = (RelativeLayout) inflater.inflate(R.layout.pin_category_view, null, false);
            pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
            // Only "001" gets the _jp texts here. Every other value, including null-safe
            // non-matching codes, gets _en.
            if (lang.equals("001")) {
                savePin = getResources().getString(R.string.map_add_to_fav_jp);
                mapRoute = getResources().getString(R.string.map_route_jp);
            } else {
                savePin = getResources().getString(R.string.map_add_to_fav_en);
                mapRoute = getResources().getString(R.string.map_route_en);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The group pin sits 160dp above the bottom edge, horizontally centred. At 1920x1080
            // px and density 3, that is 1920 - 480 = 1440 and 1080 / 2 = 540.
            int height = metrics.heightPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metrics);
            int width = metrics.widthPixels / 2;
            groupPinScreenPoint = new SKScreenPoint(width, height);
            // Fixed part of the group popup: the title, the route image and the route padding. The
            // padding is counted twice.
            int noVaribleInfoHeight = getResources().getDimensionPixelSize(R.dimen.map_group_title_height) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_img) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_padding) +
                    getResources().getDimensionPixelSize(R.dimen.map_group_route_padding);
            // Height of one list row plus a 1dp separator. Divide groupAvailableHeight by this to
            // get how many rows fit.
            groupPinVaribleHeight = getResources().getDimensionPixelSize(R.dimen.map_group_list_item_height) +
                    getResources().getDimensionPixelSize(R.dimen.custom_1dp);
            // This is the pin height minus the fixed part minus another 100dp. It can come out
            // negative on short screens or large dimens.
            groupAvailableHeight = height - noVaribleInfoHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
            // The button keeps its layout background only when location access and GPS both pass.
            // Otherwise it starts grey.
            if (TravelDoorUtils.canAccessLocation(MapActivity.this) && TravelDoorUtils.checkGPSEnabled(locationManager, MapActivity.this, false, lang)) {
            } else {

                location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_grey, null));
            }
            // The result is not read by onPostExecute.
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
            // Inflating against default_map_root with false takes layout params from that parent
            // without attaching the view.
            catPopupView = (View) inflator.inflate(R.layout.map_category_popup, default_map_root, false);
            to_store_layout = (RelativeLayout) catPopupView.findViewById(R.id.to_store_layout);
            map_store_name = (TextView) catPopupView.findViewById(R.id.map_store_name);
            map_info_rating = (RatingBar) catPopupView.findViewById(R.id.map_info_rating);
            map_info_rating.setVisibility(View.GONE);
            map_route_layout = (LinearLayout) catPopupView.findViewById(R.id.map_route_layout);
            map_route_text = (TextView) catPopupView.findViewById(R.id.map_route_text);

            //init group popup
            groupPopupView = (View) inflator.inflate(R.layout.map_group_popup, default_map_root, false);
            group_title_layout = (RelativeLayout) groupPopupView.findViewById(R.id.group_title_layout);
            group_title_loading = (ProgressBar) groupPopupView.findViewById(R.id.group_title_loading);
            group_title_text = (TextView) groupPopupView.findViewById(R.id.group_title_text);
            group_list_layout = (RelativeLayout) groupPopupView.findViewById(R.id.group_list_layout);
            group_list_loading = (ProgressBar) groupPopupView.findViewById(R.id.group_list_loading);
            group_listview = (ListView) groupPopupView.findViewById(R.id.group_listview);
            group_route_layout = (LinearLayout) groupPopupView.findViewById(R.id.group_route_layout);
            group_route_text = (TextView) groupPopupView.findViewById(R.id.group_route_text);
            //init drop pin popup
            dropPopupView = (View) inflator.inflate(R.layout.map_drop_pin_popup, default_map_root, false);
            map_pin_route_layout = (LinearLayout) dropPopupView.findViewById(R.id.map_pin_route_layout);
            map_pin_route_text = (TextView) dropPopupView.findViewById(R.id.map_pin_route_text);
            add_pin_text = (TextView) dropPopupView.findViewById(R.id.add_pin_text);

            //setup long press toasts for tabbar buttons
            location_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Here only "002" picks English. Any other value, including "001", shows the
                    // _jp text.
                    int message = lang.equals("002") ? R.string.map_gps_en : R.string.map_gps_jp;
                    vibrateWithToast(message);
                    // Returning true consumes the long press, so the click listener set above does
                    // not also fire.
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
            // The key is spelled "jusMapView" and must match the sender's extra exactly. A missing
            // extra defaults to the normal tabbar view.
            if (getIntent().getBooleanExtra("jusMapView", false)) {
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
            // The callout initializers run after the category, group and drop popup views above
            // are inflated and calloutView is read.
            setupMap();
            initCatCallOut();
            initDropCallOut();
            initMultiStoreCallOut();
            // Updates are requested only with location access and a non-null manager. Without
            // them, the button keeps whatever background was set in doInBackground.
            if (TravelDoorUtils.canAccessLocation(MapActivity.this) && locationManager != null) {
                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {
                        if (s.equals(LocationManager.GPS_PROVIDER)) {
                            location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_white_ripple, null));
                        }
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        if (s.equals(LocationManager.GPS_PROVIDER)) {
                            // The grey icon is applied only while GPSStatus is 0. In any other
                            // state the current background is kept.
                            if (GPSStatus == 0) {
                                location_btn.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.gps_grey, null));
                            }
                        }
                    }
                };
                // A minimum time of 0 ms and a minimum distance of 0 m request updates as often as
                // the provider gives them.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }


        }

    }
}
