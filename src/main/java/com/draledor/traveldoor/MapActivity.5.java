package com.draledor.traveldoor;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DataBaseUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteSettings;
import com.zentatec.ngx.trail.SKTrailSettings;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener,
		SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
		SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {

	private static final String 	TAG = MapActivity.class.getSimpleName();
	private Context 				context;
	private ImageView 				pinImageView;
	private SKCoordinate 			lastEndCoordinate;
	private SKCoordinate 			lastStartCoordinate;
	private SKAnnotationView 		dropMarkerView;
	private HashMap<Integer, SKAnnotation> 	categoryMarkers;
	private SKAnnotation 			dropAnnotationDrawable;
	private LocationManager 		locationManager;
	private ArrayList<String> 		routeStringList;
	int[] 			bubbleXOffsets;
	private static String 	lang;
	private Intent 	thisIntent;
	private int 	appId;
	private int 	lastPopupStoreId;
	String 			mapDownload = TravelDoorConstant.MAP_DOWNLOAD;

	public Intent NextIntent(Class<?> activityClass){
		Intent myIntent;
		if (activityClass != null)
			myIntent = new Intent(this, activityClass);
		else
			myIntent = getIntent();
		// With a null activityClass the current intent is reused. Extras with no current data are
		// then removed so stale values do not survive a restart.
		myIntent.putExtra("fromActivity", "MapActivity");
		if (mapView != null){
			// Center is encoded as "lat:lon".
			myIntent.putExtra("MapCenter", mapView.getMapCenter().getLatitude() +":"+ mapView.getMapCenter().getLongitude());
			myIntent.putExtra("MapZoom", mapView.getZoomLevel());
			myIntent.putExtra("CategoryMarkers", lastDisplayCategory);
			if (latLngStringList != null)
				myIntent.putExtra("DropMarkers", latLngStringList.toString());
			else if (activityClass == null && thisIntent != null)
				thisIntent.removeExtra("DropMarkers");
			if (routeMarkers != null && routeStringList != null){
				// Route extras are written only once both start and destination markers exist.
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
	
	public boolean PostDataGPSToServer(String user_id, String platform, String appId, ArrayList<String> latLngStringList, String coordinate){
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(ApiTravelDoor.POST_DATA_GPS_TO_SERVER);
		Log.i(TAG, "Post location to server: " + ApiTravelDoor.POST_DATA_GPS_TO_SERVER);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("app_id", appId);
			JSONArray jsonArray = new JSONArray();
			
			// Each entry must be "lat:lon". An entry without ':' throws
			// ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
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
			
			// The JSON built above goes in the "coordinate" part. The coordinate argument goes in
			// the "device_id" part.
			coordinate_StringBody = new StringBody(jsonData.toString());
			reqEntity.addPart("coordinate", coordinate_StringBody);
			
			device_id_StringBody = new StringBody(coordinate);
			reqEntity.addPart("device_id", device_id_StringBody);
			
			post.setEntity(reqEntity);
			
			HttpResponse httpResponse = httpClient.execute(post);
			String responseStr = EntityUtils.toString(httpResponse.getEntity());
			
			Log.i(TAG, "respone: " + responseStr);
			// True means a response body was read. The HTTP status is not checked.
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "PostDataGPSToServer" + e.toString());
		}
		return result;
	}
	
	private boolean justMapView = false;

	private boolean isSmallResPhone;

	private ArrayList<String> latLngStringList;

	private SKAnnotation storeMarker;

	private HashMap<Integer, LCO_storeBean> storeBeanHash;

	private SKMapSurfaceView mapView;

	private RelativeLayout pinRelativeView;
	
	protected void setupMap() {
		Log.i(TAG, "setupMap");
		
		// check Optional Tour
		removeOptionalTour = checkOptionalTourInOEMApps();

		// Parent category maps are loaded before filterParentCatWLocation runs.
		getParentCategoryInfo(context);
		filterParentCatWLocation();
	}
	
	private String fromStoreName = "";
	private int fromStoreId = 0;
	private float fromStoreRating = 0;
	private int fromStoreCatId = 0;
	private int lastDropId;
	private int annotationHeight;
	private DataApplication dataApplication;
	private Boolean removeOptionalTour;
	private SKAnnotationView annotationView;

	private int nextRouteLocation;

	private ArrayList<SKAnnotation> routeMarkers;

	private SKAnnotation lastClickPopup;

	private int lastDisplayCategory;

	private ArrayList<SKAnnotation> dropMarkers;

	private boolean geofencePin;

	/**
	 * function add marker, if true is navigating mode, if not : add marker
	 * 
	 * @param point
	 *            SKCoordinate
	 * @return true is navigating mode, false if the other
	 */
	protected boolean addTapMarker(SKCoordinate point, Boolean isFromLocate) {
		// While a route is waiting for its destination (nextRouteLocation 1 and only the start
		// marker placed), the tap becomes the destination and the route is calculated. Otherwise
		// the tap adds a drop marker.
		if (nextRouteLocation == 1 && routeMarkers != null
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

		// Both lists are created together, so latLngStringList stays parallel to dropMarkers, one
		// coordinate string per marker.
		if (dropMarkers == null){
			dropMarkers = new ArrayList<SKAnnotation>();
			latLngStringList = new ArrayList<String>();
		}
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

	public void addCategoryMarkers(HashMap<Integer, SKAnnotation> categoryMarkers, HashMap<Integer, SKAnnotation> annotationHashMap2) {
		if (categoryMarkers != null){
			// Iterates over a clone, so changes to the map during annotation adding do not break
			// the loop. Each annotation has its own try, so one failure does not stop the rest.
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
	
	public boolean checkWifiStoreWithLocation() {
		boolean result = false;
		CreateDatabase createDatabase = new CreateDatabase(context);
		int totalCoord = 0;
		try {
			SQLiteDatabase sqLiteDatabase = createDatabase.open();
			LCO_storeDAO storeDAO = new LCO_storeDAO(sqLiteDatabase);
			// On any database error totalCoord stays 0 and false is returned. hasBookmarkedStore
			// is set as a side effect.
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
	
	boolean hasBookmarkedStore;

	public SKAnnotation createDropMarker(SKCoordinate dropAnnoCoord) {
		// Every call takes this branch, because the previous call left lastDropId at 100001. So
		// the map holds one drop marker at a time, and its id is always 100001, inside the
		// 100000–300000 range that getLastDrawableId treats as a drop pin.
		if (lastDropId != 100000){
			clearDropMarkers(false);
			lastDropId = 100000;
		}
		
		lastDropId ++;
		dropAnnotationDrawable = new SKAnnotation(lastDropId);
		dropAnnotationDrawable.setLocation(dropAnnoCoord);
		dropAnnotationDrawable.setMinimumZoomLevel(2);
		dropAnnotationDrawable.setOffset(new SKScreenPoint(0f, annotationHeight/2));

		dropAnnotationDrawable.setAnnotationView(dropMarkerView);

		return dropAnnotationDrawable;
	}

	public void createDropMarkerView() {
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

	private int selectedRoute;

	public void createRouting(int routingType, SKCoordinate startCoord,SKCoordinate destCoord) {
		// The first start/end pair is kept. Later routes do not overwrite it until either field is
		// cleared.
		if (lastStartCoordinate == null || lastEndCoordinate == null) {
			lastStartCoordinate = startCoord;
			lastEndCoordinate = destCoord;
		}

		SKRouteSettings route = new SKRouteSettings();

		route.setStartCoordinate(startCoord);
		route.setDestinationCoordinate(destCoord);
		route.setMaximumReturnedRoutes(1);
		
		// Only 0 selects walking; every other value routes by car, shortest.
		if (routingType == 0) //Walking
			route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
		else //automatic
			route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
		
		route.setRouteExposed(true);
		SKRouteManager routeManager = SKRouteManager.getInstance();
		
		if (routingType == 0){
			//set trails
			SKTrailSettings trailSettings = new SKTrailSettings();
			trailSettings.setPedestrianTrailEnabled(true,10); 
			mapView.getMapSettings().setTrailSettings(trailSettings);
		}
		
		// The listener is set before calculation so route results reach this activity.
		routeManager.setRouteListener(this);
		routeManager.calculateRoute(route);
	}

	public HashMap<Integer, SKAnnotation> getAnnotationHash(ArrayList<LCO_storeBean> storeList) {
		
		for (int i = 0; i < storeList.size(); i++) {
			try {
				LCO_storeBean mapStore = storeList.get(i);
				// Unboxing throws when the store's category has no parent entry. The outer catch
				// then skips this store entirely.
				int parentCatId = childParentCatHashMap.get(mapStore.getCategory_id());
				int image = R.drawable.pin_ca_others;
				
				if (isSmallResPhone)
					image = R.drawable.pin_small_ca_others;
				
				// getIdentifier returns 0 for a missing name rather than throwing. So
				// getPinResource runs only when the parent category itself is absent and the icon
				// lookup throws.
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
				
				// The coordinate must be "lat:lon". A malformed value throws and skips this store.
				String coordinate = mapStore.getCoordinate();
				String[] latlong =  coordinate.split(":");
				double latitude = Double.parseDouble(latlong[0]);
				double longitude = Double.parseDouble(latlong[1]);

				SKAnnotation annotation = createCategoryMarker(new SKCoordinate(latitude, longitude), mapStore.get_id(), annotationView);
				// categoryMarkers and storeBeanHash must already exist. Entries are keyed by store
				// id, so a repeated id replaces the earlier marker.
				categoryMarkers.put(mapStore.get_id(), annotation);

				storeBeanHash.put(mapStore.get_id(), mapStore);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return categoryMarkers;
	}
	
	public HashMap<Integer, Integer> childParentCatHashMap;

	public void getChildParentCatRelation() {
		CreateDatabase createDatabase = new CreateDatabase(context);
		try {
			CategoriesDAO categoriesDAO = new CategoriesDAO(createDatabase.open());
			Cursor mCursor = categoriesDAO.getAllCategoriesByApplicationId(appId);

			// The map is created only when the query returns rows. With no rows it keeps its
			// previous value, which may be null.
			if (mCursor.moveToFirst()) {
				childParentCatHashMap = new HashMap<Integer, Integer>();

				do {
					try {
						// Column 4 is the parent id and column 0 the category id. Top-level
						// categories (parent 0) are not stored.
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

	public String getCurrentLocElseWhere() {
		Location startLocation = null;
		try {
			// The service's last fix is preferred. The stored application coordinates are the
			// fallback, and "" is returned when neither is available.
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

	public int getDrawableFromCatId(int category_id) {
		int image = 0;
		if (childParentCatHashMap == null)
			getChildParentCatRelation();
		
		// Throws when category_id has no parent entry (unboxing null), or when the relation map is
		// still null because no rows were found.
		int parentCat = childParentCatHashMap.get(category_id);
		image = getCategoryDrawableId(parentCat);
		return image;
	}

	public int getLastDrawableId() {
		int drawableId;
		// Ids 100000–300000 (inclusive) are drop markers. Ids of 300000 + fromStoreId are the pin
		// for the store this map was opened from (fromStoreId 42 gives id 300042). Any other id
		// must be a key of storeBeanHash, or the lookup below fails.
		if (lastPopupStoreId >= 100000 && lastPopupStoreId <= 300000)
			if (isSmallResPhone)
				drawableId = R.drawable.pin_small_drop;
			else
				drawableId = R.drawable.map_drop_pin;
		else{
			int lastCatId;
			if (justMapView && lastPopupStoreId == (300000 + fromStoreId))
				lastCatId = fromStoreCatId;
			else if (geofencePin && lastPopupStoreId == (300000 + fromStoreId))
				lastCatId = fromStoreCatId;
			else
				lastCatId = storeBeanHash.get(lastPopupStoreId).getCategory_id();
			drawableId = getDrawableFromCatId(lastCatId);
		}
		return drawableId;
	}

	public SKCoordinate getLastTabCoordinate() {
		// lastClickPopup must have been set by a prior popup tap.
		return lastClickPopup.getLocation();
	}

	public ArrayList<CategoriesBean> parentCatList;
	public HashMap<Integer, CategoriesBean> parentCategoryHashMap;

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
			
			// Both collections are rebuilt on every call. They stay empty when the query fails.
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

	public int getPopupGroupIconCat(int categoryId, int parentCatID) {
		int popupGroupIconId = R.drawable.ca_others;
		try {
			String catIconName = "";
			// A parentCatID of 0 means categoryId is itself a parent category. A missing icon name
			// makes getIdentifier return 0, replacing the ca_others default.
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
	
	public boolean isCurrentLocationAvailable() {
		boolean isLocationAvail = false;
		
		// The location manager is obtained only after access to location is confirmed, and it is
		// cached for later calls.
		boolean canAccessLocation = TravelDoorUtils.canAccessLocation(MapActivity.this);
		
		if (canAccessLocation){
			
			if (locationManager == null)
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			isLocationAvail = TravelDoorUtils.checkGPSEnabled(locationManager, MapActivity.this, false, lang);
		}
		
		return isLocationAvail;
	}
	
}
