package com.draledor.traveldoor;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DataBaseUtils;
import com.draledor.traveldoor.utils.MapDestinationDialog;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.util.SKGeoUtils;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

import org.apache.http.ParseException;

public class MapActivity extends BaseActivity implements SensorEventListener,PopupGrid.OnItemSelectedListener,SKMapsInitializationListener,
		SKAnnotationListener, SKMapSurfaceCreatedListener,SKMapTapListener,SKNavigationListener,SKCurrentPositionListener,SKRouteListener,SKMapVersioningListener{
	private static final String TAG = MapActivity.class.getSimpleName();
	private Context context;
	private static String lang;
	String[] guideTitles;
	private SKMapSurfaceView mapView;
	private SKAnnotationView annotationView;
	private RelativeLayout pinRelativeView;
	String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;
	private int appId;
	private HashMap<Integer, LCO_storeBean> storeBeanHash;
	private HashMap<Integer, SKAnnotation> categoryMarkers;
	private HashMap<Integer, SKAnnotation> groupMarkers;
	private HashMap<Integer, String> storeGroupAnnotation;
	private ImageView pinImageView;
	private HashMap<String, Integer> uniqCatLatLngHash;
	private ArrayList<String> savedGpsArr;
	private LocationManager  locationManager;
	private DataApplication dataApplication;
	public HashMap<Integer, Integer> childParentCatHashMap;
	private SKPosition currentPosition;
	private ProgressDialog catPd;
	private HashMap<String ,String> groupedLatLngHash;
	private int GPSStatus;
	int[] bubbleXOffsets ;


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
			// If the dialog could not be shown, the upload is skipped and false is returned.
			if(preExecFailed){
				return false;
			}
			Boolean success = false;
			int userId = dataApplication.getAccount_ID("Account_ID");
			String loginUserId = null;
			if(userId != 0){
				loginUserId = Integer.toString(userId);
			}
			// A user id of 0 or a missing device id is sent as the literal text "null".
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
			if(progressDialog == null)
				return;
			// Saved GPS points are cleared only after a successful post, so failed points are kept
			// for a later attempt.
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

	private class DisplayOtherCatPins extends AsyncTask<Integer, Void, HashMap<Integer, SKAnnotation>> {

		private int specialCatId;
		public DisplayOtherCatPins(int specialCatId) {
			this.specialCatId = specialCatId;
		}

		@Override
		protected HashMap<Integer, SKAnnotation> doInBackground(Integer... arg) {
			CreateDatabase createDB = new CreateDatabase(context);
			try {
				// The child-to-parent category map is loaded lazily on first use.
				if (childParentCatHashMap == null) {
					getChildParentCatRelation();
				}
				// 1 loads stores through getWifiLCO_Store and 2 loads bookmarked stores. Any other
				// id loads nothing and returns the existing markers unchanged.
				if(specialCatId == 1){
					LCO_storeDAO storeDAO = new LCO_storeDAO(createDB.open());
					Cursor storeCursor = storeDAO.getWifiLCO_Store(1, appId);
					if (storeCursor.moveToFirst()) {
						ArrayList<LCO_storeBean> storeBeanList = DataBaseUtils.getLCO_StoreByCategory_id(storeCursor);
						getAnnotationHash(storeBeanList);
					}
					storeCursor.close();
				} else {
					if(specialCatId == 2) {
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
			// categoryMarkers is returned even after an error, so it may be null or hold only
			// earlier markers.
			return categoryMarkers;
		}

		@Override
		protected void onPostExecute(HashMap<Integer, SKAnnotation> map) {
			addCategoryMarkers(map, null);
			checkRemoveGuide();
		}
	}



	private class GenerateCategoryDetailsTask extends AsyncTask<Integer, Void, HashMap<Integer, SKAnnotation>> {
		int displayMode = 1;
		boolean useCurrentPosition = false;
		SKCoordinate currentCoord = null;
		boolean nearCurrent = false;

		/**
		 * The coordinate is captured once at construction. If it cannot be read, currentCoord
		 * stays null and each distance check fails inside its own catch.
		 */
		private GenerateCategoryDetailsTask(boolean useCurrentPosition){
			this.useCurrentPosition = useCurrentPosition;
			if(useCurrentPosition){
				try {
					currentCoord = currentPosition.getCoordinate();
				} catch (Exception e) {
					Log.e(TAG, "Error getting currentPosition.");
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute(){
			// catPd is created only when none is showing, so overlapping category tasks share one
			// dialog and the first timer to fire dismisses it.
			if(catPd == null){
				catPd = new ProgressDialog(context);
				catPd.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")) + "...");
				catPd.show();
			}
		}

		@Override
		protected HashMap<Integer, SKAnnotation> doInBackground(Integer... catDataParam) {
			// Index 0 is the category id and index 1 the display mode. Both must be passed.
			final int catId = catDataParam[0];
			SKAnnotation annotation = null;
			displayMode = catDataParam[1];

			CreateDatabase createDatabase = null;
			try {
				createDatabase = new CreateDatabase(context);
				int categoryDrawableId = getCategoryDrawableId(catId);
				DataBaseCommon dbCommon = new DataBaseCommon(createDatabase.open());
				Cursor storeCursor = dbCommon.getLCO_StoreByCategory_id(catId);
				List<LCO_storeBean> storeBeanList = DataBaseUtils.getLCO_StoreByCategory_id(storeCursor);
				storeCursor.close();
				// One annotation view, carrying this category's drawable, is shared by every
				// single marker created in this run.
				annotationView = new SKAnnotationView();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				pinRelativeView = (RelativeLayout)inflater.inflate(R.layout.pin_category_view, null, false);
				pinImageView = (ImageView)pinRelativeView.findViewById(R.id.pin_category_image);
				pinImageView.setImageResource(categoryDrawableId);
				annotationView.setView(pinRelativeView);

				// These maps are created once and never cleared here, so markers and store beans
				// from earlier categories stay and are merged with the new ones.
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
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Dates are compared at day granularity, so a store shows only if start <=
					// today <= end, both ends inclusive.
					long startffTime = currentDate.getTime()-startDate.getTime();
					long endffTime = currentDate.getTime()-endDate.getTime();
					if(startffTime >= 0  && endffTime <= 0){
						LCO_storeBean lcoStore = storeBeanList.get(i);
						int storeId = lcoStore.get_id();

						String key = lcoStore.getCoordinate();
						SKCoordinate latlng = TravelDoorUtils.stringToSKCoord(lcoStore.getCoordinate());
						// Stores sharing one coordinate string become one group. The first store
						// gets a single marker. The second moves both ids into groupedLatLngHash
						// and drops the first marker. Later ones are appended, so stores 5, 9 and
						// 12 at one spot give "5,9,12" and no single markers.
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
						// Distances are only measured while no store has been found within 1000 m.
						// After the first hit the remaining stores skip the check.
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
				// Group markers are built only in display mode 1. Other modes still collect the
				// groups but never draw them.
				if(displayMode == 1){
					for(Map.Entry<String, String>  subMap : groupedLatLngHash.entrySet()){
						SKCoordinate latlng = TravelDoorUtils.stringToSKCoord(subMap.getKey());
						createGroupMarker(latlng, subMap.getValue(), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			if(nearCurrent){
				mapView.getMapSettings().setCurrentPositionShown(true);
				mapView.animateToLocation(currentPosition.getCoordinate(), 1500);
				GPSStatus = 1;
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
				int displayTotalMs = 0;
				if(map != null)
					displayTotalMs = map.size()*10;
				addCategoryMarkers(map, groupMarkers);
				if(groupMarkers.size() > 0)
					displayTotalMs += groupMarkers.size()*10;
				// The dialog stays up 10 ms per marker. For example, 30 category markers plus 4
				// group markers keep it for 340 ms. The dismissal runs on a Timer thread, not the
				// UI thread.
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						if(catPd != null){
							catPd.dismiss();
							catPd = null;
						}
					}
				}, displayTotalMs);
				checkRemoveGuide();
			}
		}
	}







	@SuppressLint("ValidFragment")
	public static class MapActivityDialog extends MapDestinationDialog {
		private final int  routeType;
		private final int drawableId;
		private final SKCoordinate catLatLong;
		private final int noOfStore;
		/**
		 * getActivity() is null until the dialog is attached, so every callback reads it again
		 * before use.
		 */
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
			activity = ((MapActivity) getActivity());
			if (!TravelDoorUtils.canAccessLocation(activity)) {
				// When no rationale is due, this dialog explains the need first. Cancelling it
				// skips the permission request. Request code 1001 identifies the result in the
				// permission callback.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
					TravelDoorUtils.showMessageOkCancelDialog(activity.context, lang
					, getResources().getString(R.string.permission_location_current_jp)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, 1001);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					ActivityCompat.requestPermissions(activity, TravelDoorConstant.LOCATION_PERMS, 1001);
				}
			} else {
				if(TravelDoorUtils.checkGPSEnabled(activity.locationManager, activity, true, lang)) {
					if (activity.currentPosition != null) {
						// The second argument marks the route origin: 0 current location, 1
						// dropped pin, 2 favorite.
						activity.setRoutingValue(routeType, 0, drawableId, catLatLong, noOfStore);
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
			activity.setRoutingValue(routeType, 1, drawableId, catLatLong, noOfStore);
		}

		@Override
		public void favoriteLocation() {
			activity = ((MapActivity) getActivity());
			activity.setRoutingValue(routeType, 2, drawableId, catLatLong, noOfStore);
			// This activity finishes right after, so the destination coordinate, drawable and
			// store count travel as extras.
			Intent intent = activity.NextIntent(FavoriteActivity.class);
			intent.putExtra("forRouting", true);
			intent.putExtra("prevCoord", catLatLong.toString());
			intent.putExtra("prevDrawable", drawableId);
			intent.putExtra("prevNoOfStore", noOfStore);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
}
