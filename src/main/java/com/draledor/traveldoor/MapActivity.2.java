package com.draledor.traveldoor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataBaseUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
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
import java.util.HashSet;
import java.util.List;

import jp.co.jaldevik.portal.R;

public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener, SKMapsInitializationListener,
		SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener, SKNavigationListener,
		SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener{
	
	private TextView add_pin_text;
	private SKAnnotationView annotationView;
	private int appId;
	private Context context;
	int[] e;
	private SKCoordinate latLngFromFav;
	private String mapRoute;
	private SKMapSurfaceView mapView;
	private LinearLayout map_pin_route_layout;
	private TextView map_pin_route_text;
	private LinearLayout map_route_layout;
	private TextView map_route_text;
	private DisplayMetrics metrics;
	public ArrayList<CategoriesBean> parentCatList;
	public ArrayList<CategoriesBean> parentCatWLatLngList;
	public HashMap<Integer, CategoriesBean> parentCategoryHashMap;
	private ImageView pinImageView;
	private RelativeLayout pinRelativeView;
	private String savePin;
	private SKAnnotation storeMarker;
	private RelativeLayout to_store_layout;
	private boolean isSmallResPhone;
	
	
	/**
	 * Builds a fresh pin view on every call and replaces the stored marker fields. The marker is
	 * selected before it is added to the map, and the map zooms to level 16 and moves to the pin.
	 */
	private void displayStorePin(int resourceId, SKCoordinate coord, int store_id) {

		pinRelativeView = (RelativeLayout) ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin_category_view, null, false);

		pinImageView = (ImageView) pinRelativeView.findViewById(R.id.pin_category_image);
		pinImageView.setImageResource(resourceId);
		annotationView = new SKAnnotationView();
		annotationView.setView(pinRelativeView);
		// Category pins use ids offset by 300000
		storeMarker = createCategoryMarker(coord, 300000 + store_id, annotationView);
		onAnnotationSelected(storeMarker);

		mapView.animateToZoomLevel(16);
		
		mapView.animateToLocation(coord, 100);
		
		mapView.addAnnotation(storeMarker, SKAnimationSettings.ANIMATION_POP_OUT);
	}
	
	/**
	 * Shows the pin for store gAPIId; an id of 0 shows nothing. skCoordinate must be non-null but
	 * may be empty. When both catId and a parseable coordinate are given, the database is not
	 * read; otherwise the store row supplies both.
	 */
	private void getStoreLocation(int gAPIId, int catId, String skCoordinate){
		if(gAPIId != 0){
			SKCoordinate latLngFromParam = null;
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
						// Column 7 of the store row is taken as its category id.
						int drawableId = getDrawableFromCatId(allLcoStoreCursor.getInt(7));
						String coordinate = temp.getCoordinate();
						// Stored coordinates are "lat:lng", e.g. "35.5:139.7" gives latitude 35.5
						// and longitude 139.7. A malformed value throws and is logged, and no pin
						// is shown.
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
	 * Resolves a parent category's pin in two steps. First it tries the icon name with a "pin_" or
	 * "pin_small_" prefix, e.g. icon "abc" looks up drawable pin_abc. getIdentifier returns 0 when
	 * no such drawable exists, and the lookup then falls back to the category name. An unknown
	 * catId makes the map lookup throw, and the catch retries by name, leaving the "others" pin if
	 * that also fails.
	 */
	private int getCategoryDrawableId(int catId){
		int id = R.drawable.pin_ca_others;
		if(isSmallResPhone) id = R.drawable.pin_small_ca_others;
		String name = "";
		try {
				// Categories are loaded on first use.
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
	 * Checks run in order and the first match wins. English names for attraction, beauty, spa,
	 * restaurant and tour match as case-sensitive substrings; the rest need case-insensitive
	 * equality. Anything unmatched gets the "others" pin, in its small variant on small-resolution
	 * phones. A null tag throws, which callers catch.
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
	 * Reads "lat:lng" from column 9 of the store row. Spaces around either part are trimmed, so "
	 * 35.5 : 139.7" parses. Returns null if the row is missing or unparseable; latLngFromFav is
	 * set only when isDestination is true.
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
				// Route taps from the dropped-pin callout are logged to analytics before the route
				// is set; the category callout's route tap is not logged.
				trackFirebaseAnalyticsEvent("pages_function", "Map", "Route search");
				setWalkRoute();
			}
		});
	}
	
	/**
	 * metrics must be set before this is called. The result is truncated, not rounded: at density
	 * 1.5, 10dp gives 15px but 1dp gives 1px.
	 */
	private int dpToPx(float dp) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metrics);
		return px;
	}
	
	/**
	 * Runs both queries on a new thread and returns at once. The three category fields are
	 * replaced with empty collections on that thread and filled afterwards.
	 */
	private void filterParentCatWLocation(){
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

					parentCategoryHashMap = new HashMap<Integer, CategoriesBean>();
					parentCatList = new ArrayList<CategoriesBean>();
					// This is null when the category query failed; both collections then stay
					// empty.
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
					// This filter sits in the finally block, so it runs even when loading
					// categories failed. It keeps only ids present in parentCategoryHashMap.
					try {
						lcoHelper = new CreateDatabase(context);
						SQLiteDatabase db = lcoHelper.open();
						LCO_storeDAO lcoStoreDAO = new LCO_storeDAO(db);
						Cursor AllLcoStoreUniqueCatIdWithLocationCursor = lcoStoreDAO.getAllLcoStoreUniqueCatIdWithLocation(appId);
						// The do-while reads the first row before testing moveToNext, so an empty
						// cursor has to be skipped here or getInt would fail on it.
						if (AllLcoStoreUniqueCatIdWithLocationCursor.getCount() > 0) {
							HashSet<Integer> integerSet = new HashSet<Integer>();
							AllLcoStoreUniqueCatIdWithLocationCursor.moveToFirst();
							do {
								// A failing row is skipped instead of ending the loop.
								try {
									int catId = AllLcoStoreUniqueCatIdWithLocationCursor.getInt(0);
									// Each category is added once, in cursor order, even if the
									// query returns an id twice.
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
		}.start();

	
	}
	
}
