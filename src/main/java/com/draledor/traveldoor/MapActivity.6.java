package com.draledor.traveldoor;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

/**
 * Handles map, annotation, routing, navigation and position callbacks for the store map; most tap
 * handling is dispatched on annotation unique IDs.
 */
public class MapActivity extends BaseActivity implements SensorEventListener,
		PopupGrid.OnItemSelectedListener, SKMapsInitializationListener,
		SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
		SKNavigationListener, SKCurrentPositionListener, SKRouteListener,
		SKMapVersioningListener {

	private static final String TAG = MapActivity.class.getSimpleName();

	private static String lang;

	String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;

	String[] firstStrings;
	String[] secondStrings;
	int[] firstInts;
	int[] secondInts;
	int[] thirdInts;

	/**
	 * Reference to map object
	 */
	private SKMapSurfaceView mapView;

	private LocationManager locationManager;

	private Timer firstGpsTimer;

	private RelativeLayout to_store_layout;

	private View catPopupView;

	private TextView map_store_name;

	private RatingBar map_info_rating;
	// for GROUP PIN
	private View groupPopupView;
	private RelativeLayout group_title_layout, group_list_layout;
	private TextView group_title_text;
	private ListView group_listview;
	private ProgressBar group_list_loading, group_title_loading;

	private int lastPopupStoreId;
	private SKAnnotation lastClickPopup;
	private View dropPopupView;
	private SKCalloutView calloutView;

	private HashMap<Integer, LCO_storeBean> storeBeanHash;
	private HashMap<Integer, String> storeGroupAnnotation;

	private int groupPinVaribleHeight;
	private int groupAvailableHeight;
	private SKScreenPoint groupPinScreenPoint;

	private ArrayList<SKAnnotation> routeMarkers;
	private ArrayList<String> routeStringList;
	private RelativeLayout routing_info_layout;
	private ImageView map_route_close_img;

	private boolean justMapView = false;

	private DataApplication dataApplication;

	private String fromStoreName = "";
	private int fromStoreId = 0;
	private float fromStoreRating = 0;

	private float annotationOffset;

	private boolean geofencePin;

	private String multiGeoPin;

	private Intent thisIntent;

	private boolean isSmallResPhone;

	private int selectedRoute;
	private int nextRouteLocation;
	private boolean reloadAnnotation;
	private boolean navigationShowing;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG, "onActivityResult");
		// Set for every returning activity, whatever the result code, so annotations are reloaded
		// afterwards.
		reloadAnnotation = true;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 31:
				if (data.getIntExtra("fav_id", 0) != 0) {
					Log.i("", "Show Favorite: " + data.getIntExtra("fav_id", 0));
					getFavoriteLocation(true, data.getIntExtra("fav_id", 0));
				}
				break;

			case 32:
				/*
				 * Route from the first route marker to the chosen favorite
				 */
				if (data.getIntExtra("fav_id", 0) != 0) {
					// Case 32 expects at least one route marker to exist already; it is used as
					// the route start.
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
						// Outside just-map mode the marker is added and the route built after a
						// 500 ms delay, on the Timer's own thread.
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								routeMarkers.add(drop);
								mapView.addAnnotation(drop,
										SKAnimationSettings.ANIMATION_NONE);
								createRouting(selectedRoute, start, end);
							}
						}, 500);

					}

				}
				break;
			case 35:
				Log.i(TAG, "Return from GPS setting");
				// Request 35 returns from the system location settings, so GPS is checked again
				// here rather than assumed on.
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Log.i(TAG, "GPS setting is on");
					startLocationListener();
				} else {
					Log.i(TAG, "GPS might not had switch off after setting page");
					dismissLoadingFirstLocation(false);
				}
				break;
			case 33:
				Log.i("MapActvity", "onActivityResult");
				clearPopupInfoWindow();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {

		if (firstGpsTimer != null) {
			firstGpsTimer.cancel();
			firstGpsTimer = null;
		}

		// While navigation is showing, back only stops navigation and the activity stays open.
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
				// CLEAR_TOP returns to an existing TopActivity and drops the activities above it
				// instead of stacking a new one.
				toTop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// setcitycode
				String placecode = "";
				HashMap<String, String> keyPlaceCode = new HashMap<String, String>();
				int appId = 176;
				// Builds app IDs 176 to 197 paired with three-digit place codes "003" to "024";
				// for example i = 7 gives app ID "180" and code "007". Every i here is below 100,
				// so every code has three digits.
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
					// If the "app_id" extra matches none of these keys, no city code is passed or
					// stored.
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

	@Override
	public void onAnnotationSelected(final SKAnnotation annotation) {
		lastClickPopup = annotation;
		lastPopupStoreId = annotation.getUniqueID();

		// In route-picking mode a tap either removes a routing pin or adds a destination. Both
		// paths return before the popup dispatch below, unless adding the destination throws.
		if (nextRouteLocation == 1 && routeMarkers != null) {
			// IDs 200000 to 400000 are treated as routing pins in this mode. This test must stay
			// ahead of the dispatch below, which reads the same range differently.
			if (lastPopupStoreId >= 200000 && lastPopupStoreId <= 400000) {
				// tapped a routing pin: remove it
				if (routeMarkers.size() == 1) {
					clearRoutes();
				} else {
					int index = routeMarkers.indexOf(annotation);
					// routeStringList is kept parallel to routeMarkers, so its entry is removed at
					// the marker's index before the marker itself.
					routeStringList.remove(index);

					routeMarkers.remove(annotation);
					mapView.deleteAnnotation(lastPopupStoreId);
					routing_info_layout.setVisibility(View.GONE);
					map_route_close_img.setVisibility(View.GONE);
					SKRouteManager.getInstance().clearCurrentRoute();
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

					// A multiple-pin destination is labelled with its number of comma-separated
					// store codes, e.g. "12,15,40" gives 3.
					if (lastPopupStoreId > 400000) { // MULTIPLE PIN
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
		// The geofence pin counts as a group pin only when multiGeoPin is non-empty and its ID
		// equals fromStoreId + 300000.
		if ((lastPopupStoreId > 400000)
				|| (geofencePin && multiGeoPin.length() > 0 && (lastPopupStoreId == (fromStoreId + 300000)))) { // MULTIPLE PIN

			SKCoordinate coord = annotation.getLocation();

			String multiCode = storeGroupAnnotation.get(lastPopupStoreId);
			int storeCount = multiCode.split(",").length;
			// The list height grows by one row height per store and is capped at the available
			// height; e.g. 5 stores at 60 px with 250 px available gives 250.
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
			// The new center is the pin's latitude minus the latitude gap between the current
			// center and groupPinScreenPoint. This brings the pin to that screen point; e.g.
			// center 35.00, point 35.01, pin 35.50 gives center 35.49.
			double addLat = pointToLat - firstCenterLat;
			double newScreenHeight = coord.getLatitude() - addLat;

			SKCoordinate newCenterCoord = new SKCoordinate(newScreenHeight,
					coord.getLongitude());
			mapView.animateToLocation(newCenterCoord, 100);

			calloutView.setCustomView(groupPopupView) ;
			// Each popup is hidden while the callout is positioned and shown 200 ms later.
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
		else if (lastPopupStoreId >= 100000 && lastPopupStoreId <= 300000) { // DROP IN LOCATION
			// IDs 200000 to 300000 (dropped locations) show no popup.
			if (lastPopupStoreId >= 200000) { // DROPPED LOCATION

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
				&& lastPopupStoreId == fromStoreId + 300000) { // Init Location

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
				if ((geofencePin && (lastPopupStoreId == fromStoreId + 300000))) {
					map_store_name.setText(fromStoreName);
				} else {
					LCO_storeBean store = storeBeanHash.get(lastPopupStoreId);
					map_store_name.setText(store.getStore_name());
				}

				// average rating of the store from the local database
				CreateDatabase helper = new CreateDatabase(this);
				try {
					CommentsDAO dao = new CommentsDAO(helper.open());
					Cursor c = dao.getAverageRankLCO(lastPopupStoreId);
					// With no rating row, the rating bar keeps the value from the previous popup.
					if (c.moveToFirst()) {
						float rate = c.getFloat(0);
						map_info_rating.setRating(rate);
					}
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The database helper is closed in finally, so it is released even when the
					// query throws.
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

}
