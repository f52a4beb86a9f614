/*
 * Registers the device's push id and location with the server. The constructor builds the
 * registration URL from the GCM id, the default locale and the coordinates, and doInBackground
 * fetches that URL when the network is up. onPostExecute clears the application's update-location
 * flag when the response contains "OK" and updateLocation was set.
 */
package com.draledor.traveldoor.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

public class RegisterIdToServer extends  AsyncTask{
	
	DataApplication dataApplication;	
	boolean updateLocation = false;
	String pushUrl ; 
	
	public RegisterIdToServer(DataApplication dataApp, double lat, double lng, boolean updateLocLocally) {
	    this.dataApplication = dataApp;
	    this.updateLocation = updateLocLocally;
	    this.pushUrl = TravelDoorUtils.getPushRegistrationURL( dataApplication.getGcmRegId(), Locale.getDefault().toString(), dataApplication, lat, lng);
	}

	@Override
	protected void onPreExecute() {
    }
 
	protected String fetchRegistrationResponse(String... args) {
		// Stays empty when offline or on any exception, so handleResponse then does nothing.
		String responseStr = "";
		try {
			if(TravelDoorUtils.checkInternetStatus(dataApplication.getApplicationContext())){		
				responseStr = TravelDoorUtils.getDataFromInternet(pushUrl);				
				System.out.println("Response "+ responseStr);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
				
		return responseStr;
    }
	
	protected void handleResponse(String response) {
		// This is a plain substring test, so any response text containing OK passes.
		if(response.contains("OK") && updateLocation){
			dataApplication.setUpdateLocationForPushNotification(false);
			Log.i("RegisterIdToServer", "Update Notification Location Successfully > set local and application to false");
		}
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return fetchRegistrationResponse();
	}
	
	 @Override
	 protected void onPostExecute(Object parsedResponse) {
       handleResponse((String)parsedResponse);
	 }
}
