/*
 * Records that the user dismissed a geofence notification. It loads the GeofenceBean JSON stored
 * under the intent's store id in the geofence preferences, stamps the dismissed time, saves the
 * bean back and hands it to PostGeofenceAnalytics. Both the record and the store_id extra come
 * from GeofenceTransitionsIntentService.sendNotification.
 */
package com.draledor.traveldoor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

public class GeofenceDeleteService extends IntentService {

    private static final String TAG = GeofenceDeleteService.class.getSimpleName();
    private SharedPreferences prefs;
    private Gson gson;

    public GeofenceDeleteService() {
        super( GeofenceDeleteService.class.getSimpleName());
        Log.d(TAG, "GeofenceDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, so the lookup key becomes "0".
        int store_id = intent.getIntExtra("store_id",0);
        gson=new Gson();
        try {
            prefs=getApplicationContext().getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);
            String storedGPSinfo=prefs.getString(store_id+"",null);
            Log.i(TAG,"storedGPSInfo: "+storedGPSinfo);

            // Gson returns null for a null string, so an absent record fails at the next call and
            // lands in the catch without writing anything.
            GeofenceBean geofenceBean=gson.fromJson(storedGPSinfo,GeofenceBean.class);


            //update dismissed time for the geofence
            geofenceBean.setDismissed_time(TravelDoorUtils.getCurrentSqlDateTime(true));
            Log.i(TAG,"update dismissed time in storedGeofences: \n"+gson.toJson(geofenceBean));
            // Saved under the bean's own id, which matches the lookup key when sendNotification
            // wrote the record.
            prefs.edit().putString(geofenceBean.id+"",gson.toJson(geofenceBean)).apply();


            //sending analytics logs to server
            PostGeofenceAnalytics postGeofenceAnalytics=new PostGeofenceAnalytics(getApplicationContext(),(DataApplication)getApplication(),geofenceBean);



        }catch (Exception e){
            // Any failure, such as malformed JSON, is only printed and the service returns.
            e.printStackTrace();
        }
    }
}
