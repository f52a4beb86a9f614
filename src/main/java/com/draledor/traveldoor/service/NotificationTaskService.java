/*
 * Handles a tapped push or geofence notification on the IntentService worker thread:
 * onHandleIntent reads the intent extras, picks one screen to open and starts it in a new task.
 * The choice goes in order: a non-empty "url" extra opens the browser screen, then the geofencing
 * flag with its geoType picks the store map, start screen with map data, a static page or the
 * start screen, then a store id found in the local database opens its detail, and otherwise the
 * start activity opens. After launching, a non-zero push id is reported to the server through
 * PushClickToServer when online. A geofence tap without a push id instead stamps the stored
 * geofence record and queues it through PostGeofenceAnalytics. A store id of -1 marks a trigger
 * that is also matched against the JSON list kept under the "Geo1" preference.
 */
package com.draledor.traveldoor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.draledor.traveldoor.OpenBrowser;
import com.draledor.traveldoor.StoreWithMapActivity;
import com.draledor.traveldoor.TravelDoorStartActivity;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;

import java.util.HashMap;
import java.util.Map;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationTaskService extends IntentService implements SKMapsInitializationListener{
	private static final String TAG = "NotificationTaskService";

	/**
	 * The name handed to the superclass names the worker thread that runs onHandleIntent.
	 */
	public NotificationTaskService() {
		super(NotificationTaskService.class.getSimpleName());
		Log.i(TAG, "enter NotificationTaskService");
	}

	/**
	 * Returns true only when the DAO query for the id yields at least one row; any exception
	 * leaves the result false, and the database helper is closed in every case.
	 */
	private boolean checkExistStore(int intStoreId){
		boolean isStoreExist = false;
		Cursor cs = null;
		CreateDatabase myDatabase = new CreateDatabase(NotificationTaskService.this);
		try {
			LCO_storeDAO store_info = new LCO_storeDAO(myDatabase.open());
			cs = store_info.getExistLCO_StoreById(intStoreId);
			cs.moveToFirst();
			if (cs.getCount() > 0) {
				isStoreExist = true;
			} else {
				isStoreExist = false;
			}
			cs.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		Log.i(TAG, "Store Id: "+intStoreId+" is "+isStoreExist);
		return isStoreExist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.i(TAG, "enter onHandleIntent "+intent.toString());
		// Maps application ids (176..197) to zero-padded city codes (003..024)
		Map<String,String> cityCode = new HashMap<String, String>();
		// Two counters advance together: k=176 pairs with i=3 to give "003", k=183 pairs with i=10
		// and takes the second branch to give "010", and the last pair is 197 with "024".
		for(int i=3, k=176; i<=24; ++i, ++k) {
			if (i < 10) {
				cityCode.put(String.valueOf(k), "00"+i);
			} else if (i>=10 && i<100) {
				cityCode.put(String.valueOf(k), "0"+i);
			} else {
				cityCode.put(String.valueOf(k), "");
			}
		}
		String strPushNotificationUrl = intent.getStringExtra("url");
		int intStoreId = intent.getIntExtra("store_id", 0);
		int geoId = 0;
		// A store id of 0 means none was sent, while -1 marks a geofence trigger whose number
		// arrives in "geo_id".
		if (intStoreId == -1) {
			geoId = intent.getIntExtra("geo_id", 0);
			Log.d("CheckGeoId", "Trigger "+geoId);
		}
		CharSequence appId = intent.getCharSequenceExtra("appId");
		int intPushNotificationId = intent.getIntExtra("push_notification_id", 0);
		boolean isGeofencing = intent.getBooleanExtra("geofencing", false);
		// Any non-zero id, -1 included, counts as a store request, but the detail branch below
		// still needs checkExistStore to find the row.
		boolean isGoToStoreDetail = intStoreId != 0;
		Intent intentRedirectStore=null;
		if (strPushNotificationUrl.length() > 0) {
			if (!strPushNotificationUrl.startsWith("http://") && !strPushNotificationUrl.startsWith("https://")) {
				strPushNotificationUrl = "http://" + strPushNotificationUrl;
			}
			intentRedirectStore = new Intent(NotificationTaskService.this, OpenBrowser.class);
			intentRedirectStore.putExtra("url", strPushNotificationUrl);

		} else if (isGeofencing) {
			int geoType = intent.getIntExtra("geoType", TravelDoorConstant.GEO_SPLASH);
			// Store Detail
			if (geoType == TravelDoorConstant.GEO_STORE) {
				// The map library is started before the store map screen opens; this service is
				// its listener and both callbacks are empty, so the launch below does not wait for
				// initialization to finish.
				if (!SKMaps.getInstance().isSKMapsInitialized()){
					TravelDoorUtils.initializeSKMapLibrary(getApplication(), TravelDoorConstant.MAP_RES, (byte) 2, this);
				}
				Log.i("NotificationTask", "geofencing store");
				if(intentRedirectStore==null) {
					intentRedirectStore = new Intent(NotificationTaskService.this,StoreWithMapActivity.class);
					intentRedirectStore.putExtra("LCO_Store_id", intStoreId);
					intentRedirectStore.putExtra("appId", appId);
					intentRedirectStore.putExtra("geofenceToMap", true);
					// Finds the city code by a case-insensitive key match on the app id; for appId
					// "190" the value is "017", and when no key matches no "cityCodeGeo" extra is
					// added.
					for ( Map.Entry<String, String> entry : cityCode.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						if(key.equalsIgnoreCase(appId.toString())) {
							intentRedirectStore.putExtra("cityCodeGeo", value);
							break;
						}
					}

				}
			// Map
			} else if (geoType == TravelDoorConstant.GEO_MAP) {
				Log.i("NotificationTask", "geofencing map");
				if(intentRedirectStore==null) {
					intentRedirectStore = new Intent(NotificationTaskService.this,TravelDoorStartActivity.class);
					intentRedirectStore.putExtra("geofenceToMap", true);
					intentRedirectStore.putExtra("LCO_Store_id", intStoreId);
					intentRedirectStore.putExtra("appId", appId);
					// Store name and coordinate are forwarded unchanged for the start screen to
					// show on its map.
					intentRedirectStore.putExtra("storeName", intent.getStringExtra("storeName"));
					intentRedirectStore.putExtra("coordinate", intent.getStringExtra("coordinate"));
				}
			// Static page
			} else if (geoType == TravelDoorConstant.GEO_STATIC){
				Log.i("NotificationTask", "geofencing static page");
				Class<?> className;
				if(intentRedirectStore==null) {
					intentRedirectStore = new Intent(NotificationTaskService.this,TravelDoorStartActivity.class);
				}
				// With a "staticPage" extra the start-screen intent is replaced by a fresh one
				// whose class is resolved by name: "waikiki_trolley" loads a bundled HTML asset
				// with a title and tracker extra, "tips_calculator" opens the calculator, and any
				// other value opens the start activity. Without the extra the start-screen intent
				// above is kept.
				try {
					if (intent.hasExtra("staticPage")) {
						intentRedirectStore = new Intent();
						if (intent.getStringExtra("staticPage").equals("waikiki_trolley")) {
							className = Class.forName("com.draledor.traveldoor."+"InformationLicenseActivity");
							intentRedirectStore.putExtra("title", getString(R.string.top_jcb_waikiki_trolley));
							intentRedirectStore.putExtra("fileName", "file:///android_asset/JCB/waikikitrolley.html");
							intentRedirectStore.putExtra("tracker", TravelDoorConstant.JCB_WAIKIKI_TROLLEY);
						} else if (intent.getStringExtra("staticPage").equals("tips_calculator")){
							className = Class.forName("com.draledor.traveldoor."+"JCBTipsCalculator");
						} else {
							className = Class.forName("com.draledor.traveldoor."+"TravelDoorStartActivity");
						}
						intentRedirectStore.setClass(NotificationTaskService.this, className);
					}

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			// Other GEOs
			// Splash Screen
			} else {
				// Any geoType other than store, map or static, including the default, opens the
				// start activity.
				Log.i("NotificationTask", "geofencing splash");
				if(intentRedirectStore==null) {
					intentRedirectStore = new Intent(NotificationTaskService.this,TravelDoorStartActivity.class);
				}
			}
		} else if (isGoToStoreDetail && checkExistStore(intStoreId)) {
			intentRedirectStore = new Intent(NotificationTaskService.this,StoreWithMapActivity.class);
			intentRedirectStore.putExtra("LCO_Store_id", intStoreId);
			intentRedirectStore.putExtra("appId", appId);

		} else {
			intentRedirectStore = new Intent(NotificationTaskService.this,TravelDoorStartActivity.class);
		}
		// Every chosen target gets the push id and FLAG_ACTIVITY_NEW_TASK, which startActivity
		// needs when called from a service rather than an activity.
		intentRedirectStore.putExtra("push_notification_id", intPushNotificationId);
		intentRedirectStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentRedirectStore);

		DataApplication application = (DataApplication) getApplication();
		// Clicks are reported only for push notifications and only when online; offline, nothing
		// is sent and the application's push id and sojourn time stay unchanged.
		if(intPushNotificationId != 0){

			if (TravelDoorUtils.checkInternetStatus(getBaseContext())) {
				// For push id 42 the query reads ?push_notification_id=42&uuid=<device
				// uuid>&os_type=<os constant>.
				String httpUrl = ApiTravelDoor.URL_PUSH_NORTIFICATION_COUNT
						+ "?push_notification_id=" + intPushNotificationId
						+ "&uuid=" + TravelDoorUtils.getUUID(application)
						+ "&os_type=" + TravelDoorConstant.PUSH_NOTIFICATION_OS_TYPE;

				PushClickToServer clickPush = new PushClickToServer();
				clickPush.execute(new String[]{httpUrl});
				Log.i("NotificationTaskService",">>> Update Server that Notification had been Clicked!");
				application.setPushNortificationId(intPushNotificationId);
				// The click time is stored in whole seconds, so 12345 ms becomes 12.
				application.setPushNortificationSojournTime(System.currentTimeMillis()/1000);
			}
		}
			else if (isGeofencing) {
			// A geofence tap without a push id only refreshes the stored record keyed by the store
			// id.
			updateGeofenceInfo(intStoreId);
		}

		// Runs apart from the branches above, so a -1 trigger that also carried a push id gets
		// both the click report and the "Geo1" lookup.
		if (intStoreId == -1) {
			String timeCheck = intent.getStringExtra("timeCheck");
			updateGeofenceInfo2(geoId, timeCheck);
		}

	}
	/**
	 * The Class PushClickToServer.
	 */
	class PushClickToServer extends AsyncTask {
		/**
		 * Request data.
		 *
		 * @param sUrl the s url
		 * @return the string
		 */
		protected String requestData(String... sUrl) {
			// An empty string is returned when the request throws, so onPostExecute still runs and
			// stops the service.
			String result = "";
			try {
				result = TravelDoorUtils.getDataFromInternet(sUrl);
				Log.i(TAG,"Push Count to Server Response: "+result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * Finish service.
		 *
		 * @param result the result
		 */
		protected void finishService(String result) {
			// The service stops once the click report ends, whatever the response; the result is
			// not inspected.
			NotificationTaskService.this.stopSelf();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask passes Object[]; the cast holds because the one execute call in
			// this file passes a String[].
			return requestData((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishService((String) result);
		}

		@Override
		protected void onPreExecute() {
			
		}
	}

	@Override
	public void onLibraryInitialized(boolean arg0) {

	}

	@Override
	public void onLibraryAlreadyInitialized() {

	}
	/***
	 * Sets the clicked time of a stored geofence and posts it to the analytics server.
	 * @param id = geofence no
	 */
	public void updateGeofenceInfo(int id)	{
		// Reads the Gson record stored under the id as a string key, stamps the current date-time
		// as its clicked time, writes it back under the bean's own id and hands it to
		// PostGeofenceAnalytics to post or queue. A missing key makes Gson return null, the next
		// call throws, and the catch leaves nothing written or sent.
		try {
			SharedPreferences storedGeofences = getApplicationContext().getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, 0);
			Gson gson = new Gson();
			String jsonGPS = storedGeofences.getString("" + id, null);

			Log.i(TAG, "storedGPSInfo: "+jsonGPS);

			GeofenceBean geofenceBean = gson.fromJson(jsonGPS, GeofenceBean.class);
			geofenceBean.setClicked_time(TravelDoorUtils.getCurrentSqlDateTime(true));
			Log.i(TAG, "update clicked time in storedGeofences: \n"+gson.toJson(geofenceBean));

			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			storedGeofences.edit().putString(geofenceBean.id + "", gson.toJson(geofenceBean)).apply();
			new PostGeofenceAnalytics(getApplicationContext(), (DataApplication) getApplication(), geofenceBean);
		}
		catch(Exception ex)	{
			ex.printStackTrace();
		}
	}

	/**
	 * Scans the JSON list saved under "Geo1" for entries whose "no" equals geoId, builds a
	 * GeofenceBean from each entry's coordinate, title, message and radius, stamps the current
	 * time as both impressed and clicked time, and posts it for analytics. A missing preference
	 * does nothing, and any parse failure ends the scan at that entry.
	 */
	public void updateGeofenceInfo2(int geoId, String timeCheck) {
		try {
			SharedPreferences sharedPreKey1 = getSharedPreferences("Geo1", Context.MODE_PRIVATE);
			String geo1 = sharedPreKey1.getString("Geo1", null);
			if (geo1 != null) {
				JSONObject jsonGeo1;
				try {
					jsonGeo1 = new JSONObject(geo1);
					JSONArray jsonValues = jsonGeo1.getJSONArray("values");
					for (int i=0; i < jsonValues.length(); i++) {
						JSONObject obj = jsonValues.getJSONObject(i);
						JSONObject pairs = obj.getJSONObject("nameValuePairs");
						int tmpNo = pairs.getInt("no");
						// The loop does not break on a match, so every entry with that number is
						// stamped and posted.
						if (tmpNo == geoId) {
							String coordinate = pairs.getString("coordinate");
							// coordinate holds "lat,lon"; "21.3,-157.8" gives lat 21.3 and lon
							// -157.8.
							String[] coords = coordinate.split(",");
							String message = pairs.getString("message");
							String title = pairs.getString("titile");
							double lat = Double.parseDouble(coords[0]);
							double lon = Double.parseDouble(coords[1]);
							// The radius is read as an int and widened, so 150 becomes 150.0f.
							float radius = pairs.getInt("radius");
							GeofenceBean geofenceBean = new GeofenceBean(geoId, title, title, message, lat, lon, radius, 0, "");
							SharedPreferences sharedPreKey = getSharedPreferences("GeoCheck", Context.MODE_PRIVATE);
							SharedPreferences.Editor editKey = sharedPreKey.edit();
							String timeZone = TravelDoorUtils.getCurrentSqlDateTime(true);
							// Records the last trigger time under "no" plus the list position, the
							// key the once-a-day check reads.
							editKey.putString("no"+i, timeZone);
							editKey.apply();
							geofenceBean.setClicked_time(timeZone);
							geofenceBean.setImpressed_time(timeZone);
							new PostGeofenceAnalytics(getApplicationContext(), (DataApplication) getApplication(), geofenceBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
