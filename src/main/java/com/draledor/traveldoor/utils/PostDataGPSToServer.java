/*
 * Uploads GPS fixes in the background. It turns the given LocationBean list into JSON objects,
 * appends fixes left unsent by earlier runs from DataApplication, and posts them through postData
 * in batches of at most 50. Batches the server rejects are written back as one JSON array string
 * for a later run; when every batch succeeds, the stored string is emptied. onPostExecute clears
 * the application's posting flag whatever the outcome.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.draledor.traveldoor.bean.LocationBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDataGPSToServer extends AsyncTask<String, Void, String>{
	Context context;
	ArrayList<LocationBean> locations = new ArrayList<LocationBean>();
	
	DataApplication dataApplication;
	
	boolean debug = false;

	public PostDataGPSToServer(Context context, ArrayList<LocationBean> locations) {
		this.context = context;
		
		// Limits the detailed logging in doInBackground and onPostExecute to debuggable builds.
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (locations != null) {
			// The caller's list itself is kept, so the later locations.clear() calls empty it for
			// the caller too. A null argument leaves the empty default list.
			this.locations = locations;
		}
		
		this.dataApplication = (DataApplication)context.getApplicationContext();
		
		Log.i("PostDataGPSToServer", "Start PostDataGPSToServer... ");

	}
	
	@Override
	public String doInBackground(String... params) {		
		if(debug) Log.i("PostDataGPSToServer", "doInBackground started");
		
		JSONArray locationArray = new JSONArray();
		
		try {
			if (locations.size() > 0) {
				for (int i = 0; i < locations.size(); i++) {
					LocationBean bean = locations.get(i);
					JSONObject jObj = new JSONObject();
					jObj.put("lat", bean.getLat());
					jObj.put("lon", bean.getLon());
					jObj.put("log_time", bean.getLog_time());
					jObj.put("language_code", bean.getLanguage_code());
					jObj.put("city_code", bean.getCity_code());
					jObj.put("network_status", bean.getNetwork_status());
					
					locationArray.put(jObj);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// add old stored gps to array
		try{
			// Stored fixes are appended after the new ones. A null or malformed stored string is
			// caught, and then only the new fixes are sent.
			String storedGPS = dataApplication.getGPSLocations();
			if(storedGPS.length() > 0){			
				if(debug) Log.i("PostDataGPSToServer", "storedGPS: " +storedGPS);
				
				JSONArray tempArray = new JSONArray(storedGPS);
				for(int i = 0; i < tempArray.length(); i++){
					locationArray.put(tempArray.getJSONObject(i));
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		// end add old stored gps to array
		
		if(debug) Log.i("PostDataGPSToServer", "locationArray length:" +locationArray.length());
		
		if(locationArray.length() == 0){
			return "No location info (in both saved Array & internal gps)";
		}
		
		String newStoredGps = "";
		
		// Up to 50 fixes go in a single post, and a failure stores the whole merged array.
		if(locationArray.length() <= 50){
			boolean result = postData(locationArray);
			// save to local storage if failed
			if(!result){
				newStoredGps = locationArray.toString();
			}
		}
		else{
			JSONArray chunkArray = new JSONArray();
			for(int i = 0; i < locationArray.length(); i++){
				try{
					chunkArray.put(locationArray.getJSONObject(i));
					// Sends when a chunk reaches 50 or at the last index. For example, 120 fixes
					// go out as 50, 50 and 20, at indices 49, 99 and 119.
					if(chunkArray.length() == 50 || i == (locationArray.length() - 1)){
						if(debug) Log.i("PostDataGps", "this post total " +chunkArray.length());
						
						boolean result = postData(chunkArray);
						// save to local storage if failed
						if(!result){
							if(debug) Log.i("PostDataGps", "this post is not successful");
							
							try{
								if(newStoredGps.length() == 0){
									newStoredGps = chunkArray.toString();
								} else{
									// Splices two JSON array strings: "[a,b]" loses its "]" and
									// "[c]" loses its "[", giving "[a,b,c]".
									newStoredGps = newStoredGps.substring(0, newStoredGps.length() - 1) + "," +chunkArray.toString().substring(1);
								}
							} catch(Exception e){
								e.printStackTrace();
							}
						}
						chunkArray = new JSONArray();
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		String result = "";
		
		// If any batch failed, result stays empty and the stored string is replaced by only the
		// failed fixes; fixes from batches that succeeded are not kept.
		if(newStoredGps.length() > 0){
			try {
				locations.clear();
				dataApplication.setGPSLocations(newStoredGps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			locations.clear();
			dataApplication.setGPSLocations("");
			result = "{\"status\":\"OK\"}";
		}
		
		return result;
	}

	@Override
    public void onPostExecute(String result) {
		if(debug) Log.i("PostDataGPSToServer", "result: " +result);
		
		dataApplication.setPostingDataGPSToServer(false);
    }
	
	/**
	 * Posts one batch to POST_DATA_GPS_TO_SERVER for this device; true when the server answers
	 * status OK.
	 */
	public boolean postData(JSONArray jArray){
		String response = TravelDoorUtils.postMultipart(ApiTravelDoor.POST_DATA_GPS_TO_SERVER, "device_id",
				TravelDoorUtils.getUUID(dataApplication), "platform", "android", "coordinate", jArray.toString());
		try {
			// A non-JSON response or a missing status counts as failure, so the caller stores the
			// batch.
			return new JSONObject(response).getString("status").equalsIgnoreCase("OK");
		} catch (Exception e) {
			return false;
		}
	}

}
