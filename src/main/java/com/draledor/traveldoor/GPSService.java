package com.draledor.traveldoor;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.draledor.traveldoor.bean.LocationBean;
import com.draledor.traveldoor.parser.LocationPaser;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.NotificationBuilderSingleton;
import com.draledor.traveldoor.utils.PostDataGPSToServer;
import com.draledor.traveldoor.utils.RegisterIdToServer;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

/**
 * Receives fused location updates, buffers accurate fixes, posts them when online and adds unsent
 * ones to the stored GPS string on destroy.
 */
public class GPSService extends Service implements 
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	private String TAG = "GPSService";
	private Context context;
	protected Boolean running;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	public static LocationListener tdLocationListener;
	public static String langCode = "";
	public static String cityCode = "";
	/**
	 * Fixes not yet merged into the stored GPS string; emptied by updateStoredGPS.
	 */
	ArrayList<LocationBean> savedLocations = new ArrayList<LocationBean>(); 
	protected static Location lastLocation; // last location received
	
	/**
	 * 1000 * 60 * 2 = 120000 ms, used as both the normal and the fastest interval.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 2; //Check every 2 minutes for updated Location
	private boolean updatePushLocation = false;
	boolean debuggable = false;

	@Override
	public IBinder onBind(Intent intent) {
		if(debuggable) Log.i(TAG, "onBind "+intent.getClass().toString());
		return null;
	}
	
	private DataApplication dataApplication;
	@Override
	public void onConnected(Bundle bundle) {
		if(debuggable) Log.i(TAG, "Connected to GoogleApiClient");

		// Updates are requested on every connection, whether or not a last known location exists.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Refer to the javadoc for ConnectionResult to see what error codes might be returned in
		// onConnectionFailed.
		try {
			if(debuggable) Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if(debuggable) Log.i(TAG, "Connection suspended");
	}
	
	private void startForeground() {
		// Milliseconds modulo 10000 plus one gives an id in 1..10000; startForeground rejects 0.
		int notifyID = (int)(System.currentTimeMillis() % 10000) + 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(notifyID, NotificationBuilderSingleton.getInstance().setOngoing(true)
					.setPriority(Notification.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SERVICE).build());
		}
	}

	private void stopForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
        // Foreground only while onCreate runs, and only on Android O or later; stopForeground at
        // the end of onCreate ends it.
        startForeground();
		dataApplication = (DataApplication) getApplication();
		tdLocationListener = (LocationListener) this;
		langCode = dataApplication.getFlagLan("lan");
		cityCode = dataApplication.getCityCode("CityCode");
		updatePushLocation = dataApplication.getUpdateLocationForPushNotification();
		
		context = getApplicationContext();
		running = true;
		// Until this line debuggable is false, so the debug logs are skipped for anything before
		// it.
		debuggable = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		mGoogleApiClient = new GoogleApiClient.Builder(context)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
		
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(MIN_TIME_BW_UPDATES);
		mLocationRequest.setFastestInterval(MIN_TIME_BW_UPDATES);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mGoogleApiClient.connect();
        stopForeground();
	}
	
	@Override
	public void onDestroy() {
		if(debuggable) Log.i(TAG, "on Destroy called");
		running = false;
		if (tdLocationListener == this) {
			tdLocationListener = null;
		}
		
		try {
			if (mGoogleApiClient != null) {
				if(mGoogleApiClient.isConnected()){
					// Updates are removed only while connected; the callbacks are unregistered
					// either way.
					LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
				}
				mGoogleApiClient.unregisterConnectionCallbacks(this);
				mGoogleApiClient.unregisterConnectionFailedListener(this);
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Unsent buffered fixes are merged into the stored string before the service goes away.
		updateStoredGPS(dataApplication.getGPSLocations());
		super.onDestroy();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(debuggable) Log.i(TAG, "onLocationChanged "+location.toString());
		lastLocation = location;
		
		// The latest coordinates are stored for every fix, including inaccurate ones.
		dataApplication.setGpsLocationLatitude(String.valueOf(location.getLatitude()));
		dataApplication.setGpsLocationLongitude(String.valueOf(location.getLongitude()));
		
		// Only fixes within 100 m accuracy and with neither coordinate at 0 are buffered and
		// posted.
		if (location.getAccuracy() <= 100.0F && location.getLatitude() != 0 && location.getLongitude() != 0) {
			String connect_internet = "off";
			if(TravelDoorUtils.checkInternetStatus(context)){
				connect_internet = "on";
			}
			LocationBean loc = new LocationBean(location.getLatitude(), location.getLongitude(), TravelDoorUtils.getCurrentSqlDateTime(true), langCode, cityCode,connect_internet);
			updatePushLocationToServer(location);
			savedLocations.add(loc);
			
			if(TravelDoorUtils.checkInternetStatus(context)){
				Log.d(TAG, "savedGpsArr.size(): "+savedLocations.size());
				// While the posting flag is set, no new post starts and fixes only build up in the
				// buffer.
				if (!dataApplication.getPostingDataGPSToServer()) {
					dataApplication.setPostingDataGPSToServer(true);
					new PostDataGPSToServer(context, savedLocations).execute();
				}
			}
		}
	}
	
	public void updatePushLocationToServer(Location location){
		if(debuggable) Log.i(TAG, "updatePushLocationToServer info "
				+ " updatePushLocation:"+updatePushLocation+" location:"+location);
		if(updatePushLocation && location != null){
			if(debuggable) Log.i(TAG,  " getAccuracy:"+location.getAccuracy()+" getLatitude:"+location.getLatitude()+" getLongitude:"+location.getLongitude());
			// Push registration uses a looser 200 m limit and happens at most once per service
			// instance.
			if(location.getAccuracy()  < 200.0F && location.getLatitude() != 0 && location.getLongitude() != 0){
				new RegisterIdToServer(dataApplication, location.getLatitude(), location.getLongitude(), true).execute();
				updatePushLocation = false; //Do not register push location again;
			}
		}
	}
	
	public void updateStoredGPS(String savedGPSString){
		try {
			// A null or empty argument falls back to the stored string.
			if(savedGPSString == null || savedGPSString.length() == 0){
				savedGPSString = dataApplication.getGPSLocations();
			}
			
			// Drops the last character of the stored string and the first of the new list, then
			// joins them with a comma: "[a]" and "[b]" give "[a,b]".
			if (savedGPSString.length() > 0 && savedLocations.size() > 0) {
				/* Add list of LocationBean to the end of savedGPSString String in the right format */
				savedGPSString = savedGPSString.substring(0, savedGPSString.length() - 1)
						+ ","
						+ LocationPaser.listToString(savedLocations).substring(1);
				dataApplication.setGPSLocations(savedGPSString);
			} else if (savedLocations.size() > 0) {
				savedGPSString = LocationPaser.listToString(savedLocations);
				dataApplication.setGPSLocations(savedGPSString);
				if(debuggable) Log.i(TAG, "savedGPSString "+dataApplication.getGPSLocations());
			}
			// Cleared after merging so the same fixes are not appended twice.
			savedLocations.clear();
			if(TravelDoorUtils.checkInternetStatus(context)){
				if (!dataApplication.getPostingDataGPSToServer()) {
					dataApplication.setPostingDataGPSToServer(true);
					new PostDataGPSToServer(context, savedLocations).execute();
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
}
