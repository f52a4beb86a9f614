/*
 * Records the dismissal of a notification built from the "Geo1" list. It parses the JSON kept
 * under key "Geo1", an object whose "values" array holds items with their fields inside
 * "nameValuePairs". It finds the items whose "no" equals the intent's geo_id and rebuilds a
 * GeofenceBean from each. It then stores the current time under "no<geo_id>" in the "GeoCheck2"
 * preferences and passes the bean, with that same time as its dismissed time, to
 * PostGeofenceAnalytics.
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
import com.draledor.traveldoor.utils.TravelDoorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceDeleteService2 extends IntentService {

    private static final String TAG = GeofenceDeleteService2.class.getSimpleName();
    private SharedPreferences prefs;
    private Gson gson;

    public GeofenceDeleteService2() {
        super( GeofenceDeleteService2.class.getSimpleName());
        Log.d(TAG, "GeofenceDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // GeofenceTransitionsIntentService.sendNotification2 sets this from the item's "no" value;
        // a missing extra gives 0.
        int geo_id = intent.getIntExtra("geo_id",0);
        Log.i(TAG,"Enter id "+geo_id+ " with msg "+intent.getStringExtra("storeMsg"));
        gson=new Gson();
        SharedPreferences check=getSharedPreferences("Geo1", Context.MODE_PRIVATE);
        String data=check.getString("Geo1",null);
        // With no stored list nothing is read or written.
        if (data!=null){
            try {
                JSONObject jsonObject=new JSONObject(data);
                JSONArray jsonArray=jsonObject.getJSONArray("values");
                // The loop does not stop at a match, so every item with that number is handled.
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject obj=jsonArray.getJSONObject(i);
                    JSONObject obj1=obj.getJSONObject("nameValuePairs");
                    int no=obj1.getInt("no");
                    if (no==geo_id){
                        String coordinate=obj1.getString("coordinate");
                        // The coordinate is expected as "latitude,longitude"; a value without a
                        // comma throws when index 1 is read, and the catch below then ends the
                        // whole loop.
                        String[] coord=coordinate.split(",");
                        String message=obj1.getString("message");
                        String title=obj1.getString("titile");
                        double latitude = Double.parseDouble(coord[0]);
                        double longitude= Double.parseDouble(coord[1]);
                        // The radius is read as an int and widened to float.
                        float radius= obj1.getInt("radius");
                        GeofenceBean geofenceBean=new GeofenceBean(no,title,title,message,latitude,longitude,radius,0,"");
                        SharedPreferences check2=getSharedPreferences("GeoCheck2", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=check2.edit();
                        String time=TravelDoorUtils.getCurrentSqlDateTime(true);
                        // For geo_id 7 the key is "no7"; the same time string is set on the bean
                        // below, so the stored and reported times agree.
                        editor.putString("no"+geo_id,time);
                        editor.apply();
                        geofenceBean.setDismissed_time(time);
                        PostGeofenceAnalytics postGeofenceAnalytics=new PostGeofenceAnalytics(getApplicationContext(),(DataApplication)getApplication(),geofenceBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                // Any error stops processing of every item after it.
                e.printStackTrace();
            }
        }
    }
}
